package com.mineza.shared.db.composites

import com.mineza.lib.db.entities.ClazzAssignment
import com.mineza.lib.db.entities.Language
import com.mineza.models.db.entities.ContentEntry
import com.mineza.shared.db.entities.CourseBlock
import kotlinx.serialization.Serializable

/**
 * A course block with its assignment, content entry and that entry's language (each null where the
 * block has none) and the name of its assignment's group set.
 */
@Serializable
open class CourseBlockWithDetails {
    var courseBlock: CourseBlock? = null
    var assignment: ClazzAssignment? = null
    /**
     * When the block's cbEntityUid names an assignment (cbType 103 in the tests), assignment is
     * filled and entry stays null.
     */
    var entry: ContentEntry? = null
    var language: Language? = null
    var assignmentCourseGroupSetName: String? = null
}
