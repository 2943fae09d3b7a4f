package com.mineza.shared.db.entities

import com.mineza.lib.db.entities.CourseGroupMember
import kotlinx.serialization.Serializable

/** A student of the course with their membership in a course group set (null when in no group). */
@Serializable
open class CourseGroupMemberDetails {
    var personUid: Long = 0
    var firstNames: String? = null
    var lastName: String? = null
    /**
     * Null for an enrolled student who has no membership row in the queried set.
     */
    var member: CourseGroupMember? = null
}
