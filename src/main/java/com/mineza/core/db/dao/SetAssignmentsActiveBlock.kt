package com.mineza.core.db.dao

import java.sql.PreparedStatement

/**
 * Binds the active flag, the change time and the uid list, and runs the update.
 */
internal class SetAssignmentsActiveBlock(private val active: Boolean, private val changeTime: Long,
        private val assignmentUids: List<Long>) : suspend (PreparedStatement) -> Unit {
    override suspend fun invoke(statement: PreparedStatement) {
        statement.setBoolean(1, active)
        statement.setLong(2, changeTime)
        // All uids go as one SQL BIGINT array in placeholder 3, and an empty list binds an empty
        // array.
        statement.setArray(3, statement.connection.createArrayOf("BIGINT", assignmentUids.toTypedArray()))
        statement.executeUpdate()
    }
}
