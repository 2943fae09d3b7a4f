/*
 * Counts who can submit to an assignment in one query, as a suspend function run against a
 * Database. The query unions two branches, and the assignment's caGroupUid lets only one of them
 * produce rows. The count goes into the totalStudents field of a fresh AssignmentSummary.
 */
package com.mineza.core.db.dao

import com.mineza.door.database.Database
import com.mineza.door.RawQuery
import com.mineza.door.ext.DatabaseHelper
import com.mineza.lib.db.entities.AssignmentSummary

/**
 * Counts the assignment's submitters now: the course's students for an individual assignment, the
 * groups of its group set otherwise.
 */
internal class AssignmentSummaryFlowBlock(private val assignmentUid: Long, private val accountPersonUid: Long,
        private val clazzUid: Long) : suspend (Database) -> AssignmentSummary {
    override suspend fun invoke(db: Database): AssignmentSummary =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        SELECT COUNT(*) FROM (
            SELECT DISTINCT ClazzEnrolment.clazzEnrolmentPersonUid AS submitterUid
              FROM ClazzEnrolment
             WHERE (SELECT caGroupUid FROM ClazzAssignment WHERE caUid = ?) = 0
               AND ClazzEnrolment.clazzEnrolmentClazzUid = ?
               AND ClazzEnrolment.clazzEnrolmentRole = 1000
               AND ? BETWEEN ClazzEnrolment.clazzEnrolmentDateJoined AND ClazzEnrolment.clazzEnrolmentDateLeft
             UNION
            SELECT DISTINCT CourseGroupMember.cgmGroupNumber AS submitterUid
              FROM CourseGroupMember
             WHERE CourseGroupMember.cgmSetUid = (SELECT caGroupUid FROM ClazzAssignment WHERE caUid = ?)
               AND CourseGroupMember.cgmSetUid != 0) AS Submitters
        """, readOnly = true)) {
            // Placeholders bind in SQL order: caUid for the first branch's test, the course uid,
            // the current time for the enrolment window, then caUid again for the group branch.
            // Example: caGroupUid 0 counts the students enrolled now, and caGroupUid 7 counts the
            // distinct group numbers in set 7. An unknown caUid makes both subqueries NULL, so
            // both branches are empty and the count is 0.
            it.setLong(1, assignmentUid)
            it.setLong(2, clazzUid)
            it.setLong(3, System.currentTimeMillis())
            it.setLong(4, assignmentUid)
            AssignmentSummary().apply { totalStudents = it.executeQuery().use { rs -> if (rs.next()) rs.getInt(1) else 0 } }
        }
}
