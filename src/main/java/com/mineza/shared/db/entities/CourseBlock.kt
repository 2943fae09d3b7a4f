/*
 * Holds one course block's columns as mutable properties with defaults.
 */
package com.mineza.shared.db.entities

import kotlinx.serialization.Serializable

/** A row of the CourseBlock table. */
@Serializable
open class CourseBlock {
    var cbUid: Long = 0
    var cbType: Int = 0
    var cbIndentLevel: Int = 0
    var cbModuleParentBlockUid: Long = 0
    var cbTitle: String? = null
    var cbDescription: String? = null
    var cbCompletionCriteria: Int = 0
    var cbHideUntilDate: Long = 0
    var cbDeadlineDate: Long = 0
    var cbLateSubmissionPenalty: Int = 0
    var cbGracePeriodDate: Long = 0
    var cbMaxPoints: Int = 0
    var cbMinPoints: Int = 0
    var cbIndex: Int = 0
    var cbClazzUid: Long = 0
    /**
     * This defaults to false. In CoursesTest, a block left at this default is missing from the
     * default course listing.
     */
    var cbActive: Boolean = false
    /**
     * In CoursesTest, a block with this set to true is left out unless the listing asks for hidden
     * blocks.
     */
    var cbHidden: Boolean = false
    var cbEntityUid: Long = 0
    var cbLct: Long = 0
}
