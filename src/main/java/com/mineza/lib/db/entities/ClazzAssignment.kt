/*
 * Holds an assignment row in mutable serializable fields that ClazzAssignmentWithCourseBlock and
 * CourseAssignment inherit; any key missing on decode takes its 0, false or null default.
 */
package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the ClazzAssignment table. */
@Serializable
open class ClazzAssignment {
    var caUid: Long = 0
    var caTitle: String? = null
    var caDescription: String? = null
    var caGroupUid: Long = 0
    var caActive: Boolean = false
    var caClassCommentEnabled: Boolean = false
    var caPrivateCommentsEnabled: Boolean = false
    var caCompletionCriteria: Int = 0
    var caRequireFileSubmission: Boolean = false
    var caFileType: Int = 0
    /**
     * An Int like the other settings around it, so it holds at most 2,147,483,647.
     */
    var caSizeLimit: Int = 0
    var caNumberOfFiles: Int = 0
    var caSubmissionPolicy: Int = 0
    var caMarkingType: Int = 0
    var caRequireTextSubmission: Boolean = false
    var caTextLimitType: Int = 0
    var caTextLimit: Int = 0
    var caXObjectUid: Long = 0
    var caClazzUid: Long = 0
    var caPeerReviewerCount: Int = 0
    var caLocalChangeSeqNum: Long = 0
    var caMasterChangeSeqNum: Long = 0
    /**
     * An Int, while the two change sequence numbers above it are Long.
     */
    var caLastChangedBy: Int = 0
    var caLct: Long = 0
}
