package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the Clazz table (a course). */
@Serializable
open class Clazz {
    var clazzUid: Long = 0
    var clazzLct: Long = 0
}
