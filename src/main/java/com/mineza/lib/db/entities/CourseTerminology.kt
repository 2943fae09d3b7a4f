package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the CourseTerminology table. */
@Serializable
open class CourseTerminology {
    var ctUid: Long = 0
    var ctTitle: String? = null
    /**
     * Null when the key is absent from the input.
     */
    var ctTerminology: String? = null
    var ctLct: Long = 0
}
