/*
 * Binds the DAO's current args into a prepared statement through the given binder, runs it
 * asynchronously and reduces the result to one Int with IntResultMapper.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.executeQueryAsync
import com.mineza.door.ext.mapResult
import com.mineza.door.StatementBinder
import java.sql.PreparedStatement

internal class BinderCountQuery(private val binder: StatementBinder, private val dao: StatementDao_JdbcImpl) : suspend (PreparedStatement) -> Int {
    override suspend fun invoke(statement: PreparedStatement): Int {
        binder.bind(statement, dao.args)
        val _result = executeQueryAsync(statement)
        return mapResult(_result, IntResultMapper)
    }
}
