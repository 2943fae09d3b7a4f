package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A person's permissions on a course. */
@Serializable
open class ClazzPermissions
