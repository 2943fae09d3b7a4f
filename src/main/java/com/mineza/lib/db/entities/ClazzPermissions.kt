package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** The permission bits a person holds on a course. */
@Serializable
open class ClazzPermissions : Permission()
