/*
 * Binds eleven long placeholders of the submitter-uid query and returns the first column of the
 * first row.
 */
package com.mineza.core.db.dao

import java.sql.PreparedStatement

/**
 * Binds getSubmitterUid's query (its placeholders in order) and reads the submitter uid.
 */
internal class SubmitterUidForAssignmentBlock(private val assignmentUid: Long, private val accountPersonUid: Long,
        private val clazzUid: Long) : suspend (PreparedStatement) -> Long {
    override suspend fun invoke(statement: PreparedStatement): Long {
        // Values bind to placeholders 1 to 11 in list order, so this list must mirror the SQL.
        listOf(clazzUid, assignmentUid, accountPersonUid, assignmentUid, assignmentUid, accountPersonUid,
            assignmentUid, accountPersonUid, assignmentUid, assignmentUid, accountPersonUid)
            .forEachIndexed { i, value -> statement.setLong(i + 1, value) }
        // Gives 0 when no row matches.
        return statement.executeQuery().use { if (it.next()) it.getLong(1) else 0L }
    }
}
