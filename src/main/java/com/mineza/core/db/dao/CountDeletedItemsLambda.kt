package com.mineza.core.db.dao

import java.sql.PreparedStatement

/**
 * Binds the count of the person's deleted items and reads it.
 */
internal class CountDeletedItemsLambda(private val showAll: Boolean, private val personUid: Long) : suspend (PreparedStatement) -> Int {
    override suspend fun invoke(statement: PreparedStatement): Int {
        statement.setBoolean(1, showAll)
        statement.setLong(2, personUid)
        // The placeholders must take showAll and then personUid, and the count is 0 when the query
        // returns no row.
        return statement.executeQuery().use { if (it.next()) it.getInt(1) else 0 }
    }
}
