/*
 * Fetches ContextStatementEntity rows: binds the time range, person uid, limit and offset, runs
 * the query asynchronously and maps the rows with StatementListMapper.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.executeQueryAsync
import com.mineza.door.ext.mapResult
import com.mineza.shared.db.entities.ContextStatementEntity
import java.sql.PreparedStatement

internal class RangeStatementListQuery(private val fromTime: Long,
        private val toTime: Long, private val personUid: Long,
        private val limit: Int, private val offset: Int) : suspend (PreparedStatement) -> List<ContextStatementEntity> {
    override suspend fun invoke(statement: PreparedStatement): List<ContextStatementEntity> {
        // Positions 1 to 5 must follow the placeholder order in the SQL this statement was
        // prepared from.
        statement.setLong(1, fromTime)
        statement.setLong(2, toTime)
        statement.setLong(3, personUid)
        statement.setInt(4, limit)
        statement.setInt(5, offset)
        val _result = executeQueryAsync(statement)
        return mapResult(_result, StatementListMapper)
    }
}
