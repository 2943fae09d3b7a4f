package com.mineza.core.db.dao

import java.sql.PreparedStatement

/**
 * Binds markItemsDeleted's INSERT for the join row and runs it; the row is modified now.
 */
internal class InsertDeletedItemsLambda(private val joinUid: Long, private val timeDeleted: Long, private val deletedByPersonUid: Long) : suspend (PreparedStatement) -> Unit {
    override suspend fun invoke(statement: PreparedStatement) {
        // joinUid fills placeholders 1, 4 and 6. Placeholder 2 takes the clock time at binding,
        // which is separate from timeDeleted.
        statement.setLong(1, joinUid)
        statement.setLong(2, System.currentTimeMillis())
        statement.setLong(3, timeDeleted)
        statement.setLong(4, joinUid)
        statement.setLong(5, deletedByPersonUid)
        statement.setLong(6, joinUid)
        statement.executeUpdate()
    }
}
