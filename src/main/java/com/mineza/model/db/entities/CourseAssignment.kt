package com.mineza.model.db.entities

import com.mineza.lib.db.entities.ClazzAssignmentWithCourseBlock
import kotlinx.serialization.Serializable

/** An assignment with the course block that shows it, as CourseAssignmentMapper builds it. */
@Serializable
open class CourseAssignment : ClazzAssignmentWithCourseBlock()
