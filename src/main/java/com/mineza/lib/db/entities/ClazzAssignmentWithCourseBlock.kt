package com.mineza.lib.db.entities

import com.mineza.shared.db.entities.CourseBlock
import kotlinx.serialization.Serializable

/** An assignment with the course block that shows it (null when none does). */
@Serializable
open class ClazzAssignmentWithCourseBlock : ClazzAssignment() {
    /**
     * Encoding through the ClazzAssignment serializer drops this block.
     */
    var block: CourseBlock? = null
}
