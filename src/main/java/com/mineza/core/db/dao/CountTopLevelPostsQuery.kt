package com.mineza.core.db.dao

import java.sql.PreparedStatement

/**
 * Binds the count of a course block's top-level posts and reads it.
 */
internal class CountTopLevelPostsQuery(private val courseBlockUid: Long, private val includeDeleted: Boolean) : suspend (PreparedStatement) -> Int {
    override suspend fun invoke(statement: PreparedStatement): Int {
        statement.setLong(1, courseBlockUid)
        statement.setBoolean(2, includeDeleted)
        // The count is 0 when the query gives no row; the block uid must be placeholder 1 and
        // includeDeleted placeholder 2.
        return statement.executeQuery().use { if (it.next()) it.getInt(1) else 0 }
    }
}
