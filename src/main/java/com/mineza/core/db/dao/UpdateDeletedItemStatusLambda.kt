package com.mineza.core.db.dao

import java.sql.PreparedStatement

/**
 * Binds the new status, the change time and the uid list, and runs the update.
 */
internal class UpdateDeletedItemStatusLambda(private val status: Int, private val lastModTime: Long, private val list: List<Long>) : suspend (PreparedStatement) -> Unit {
    override suspend fun invoke(statement: PreparedStatement) {
        statement.setInt(1, status)
        statement.setLong(2, lastModTime)
        // All uids go as one SQL BIGINT array in placeholder 3, after status and time.
        statement.setArray(3, statement.connection.createArrayOf("BIGINT", list.toTypedArray()))
        statement.executeUpdate()
    }
}
