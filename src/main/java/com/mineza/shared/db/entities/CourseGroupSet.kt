/*
 * Holds one group set as mutable properties with defaults. CoursesTest creates one with
 * cgsClazzUid 1 and then lists its members by that course.
 */
package com.mineza.shared.db.entities

import kotlinx.serialization.Serializable

/** A row of the CourseGroupSet table. */
@Serializable
open class CourseGroupSet {
    var cgsUid: Long = 0
    var cgsName: String? = null
    var cgsTotalGroups: Int = 0
    var cgsActive: Boolean = false
    var cgsClazzUid: Long = 0
    var cgsLct: Long = 0
}
