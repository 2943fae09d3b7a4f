package com.mineza.shared.db.composites

import com.mineza.shared.db.entities.CourseBlock
import kotlinx.serialization.Serializable

/** A course block with the name of its assignment's group set. */
@Serializable
open class CourseBlockWithDetails {
    var courseBlock: CourseBlock? = null
    var assignmentCourseGroupSetName: String? = null
}
