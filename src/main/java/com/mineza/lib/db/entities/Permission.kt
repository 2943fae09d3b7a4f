package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** What a person may do on an assignment, as a live query shows it. */
@Serializable
open class Permission
