package com.mineza.core.db.dao

import java.sql.PreparedStatement

/**
 * Binds getSubmitterUids' query for the assignment's course group set (0 for an individual
 * assignment) and the current time, then reads the submitter uids.
 */
internal class SubmitterUidsBlock(private val clazzUid: Long, private val accountPersonUid: Long,
        private val assignmentUid: Long) : suspend (PreparedStatement) -> List<Long> {
    override suspend fun invoke(statement: PreparedStatement): List<Long> {
        // Reads the group set on the statement's own connection before binding. A missing
        // assignment gives 0, the individual case.
        val groupSetUid = statement.connection.prepareStatement(
            "SELECT caGroupUid FROM ClazzAssignment WHERE caUid = ?").use { lookup ->
            lookup.setLong(1, assignmentUid)
            lookup.executeQuery().use { if (it.next()) it.getLong(1) else 0L }
        }
        statement.setLong(1, groupSetUid)
        statement.setLong(2, clazzUid)
        // The time is taken when binding, so each run compares against that moment.
        statement.setLong(3, System.currentTimeMillis())
        // groupSetUid fills placeholders 1, 4 and 5, and clazzUid and the time fill 2 and 3.
        statement.setLong(4, groupSetUid)
        statement.setLong(5, groupSetUid)
        return statement.executeQuery().use { rs ->
            buildList { while (rs.next()) add(rs.getLong("submitterUid")) }
        }
    }
}
