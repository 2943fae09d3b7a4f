package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the CourseGroupMember table. */
@Serializable
open class CourseGroupMember {
    var cgmUid: Long = 0
    var cgmSetUid: Long = 0
    /**
     * An Int, and SubmitterInfo names group submitters by their number.
     */
    var cgmGroupNumber: Int = 0
    var cgmPersonUid: Long = 0
    var cgmLct: Long = 0
}
