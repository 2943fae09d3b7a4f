/*
 * Counts rows for a time window: binds fromTime, toTime and lastUid as longs, runs the query
 * asynchronously and reduces the result to an Int with CountResultMapper.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.executeQueryAsync
import com.mineza.door.ext.mapResult
import java.sql.PreparedStatement

internal class LongBindCountQuery(private val fromTime: Long,
        private val toTime: Long,private val lastUid: Long) : suspend (PreparedStatement) -> Int {
    override suspend fun invoke(statement: PreparedStatement): Int {
        statement.setLong(1, fromTime)
        statement.setLong(2, toTime)
        statement.setLong(3, lastUid)
        val _result = executeQueryAsync(statement)
        return mapResult(_result, CountResultMapper)
    }
}
