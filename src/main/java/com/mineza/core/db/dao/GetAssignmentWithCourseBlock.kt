package com.mineza.core.db.dao

import com.mineza.lib.db.entities.ClazzAssignmentWithCourseBlock
import java.sql.PreparedStatement

/**
 * Binds the assignment uid and maps its row, with its course block when one matched.
 */
internal class GetAssignmentWithCourseBlock(private val assignmentUid: Long)
        : suspend (PreparedStatement) -> ClazzAssignmentWithCourseBlock? {
    override suspend fun invoke(statement: PreparedStatement): ClazzAssignmentWithCourseBlock? {
        statement.setLong(1, assignmentUid)
        // Only the first row is mapped. An empty result gives null instead of throwing.
        return statement.executeQuery().use { if (it.next()) CourseAssignmentMapper(it)(it) else null }
    }
}
