package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** An assignment with its course block and the submitter uid of the person asking. */
@Serializable
open class AssignmentCourseBlockWithSubmitterUid {
    /**
     * Nested and null when absent, so a submitter uid may arrive without an assignment.
     */
    var assignment: ClazzAssignmentWithCourseBlock? = null
    var submitterUid: Long = 0
}
