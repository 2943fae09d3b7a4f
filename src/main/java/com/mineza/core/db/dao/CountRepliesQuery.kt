package com.mineza.core.db.dao

import java.sql.PreparedStatement

/**
 * Binds the count of a post and its replies and reads it.
 */
internal class CountRepliesQuery(private val postUid: Long, private val includeDeleted: Boolean) : suspend (PreparedStatement) -> Int {
    override suspend fun invoke(statement: PreparedStatement): Int {
        statement.setLong(1, postUid)
        // postUid fills placeholders 1 and 2 and includeDeleted the third, and the count is 0 when
        // no row comes back.
        statement.setLong(2, postUid)
        statement.setBoolean(3, includeDeleted)
        return statement.executeQuery().use { if (it.next()) it.getInt(1) else 0 }
    }
}
