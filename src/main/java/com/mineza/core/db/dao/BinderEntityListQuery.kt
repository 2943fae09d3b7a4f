/*
 * Binds the DAO's args into a prepared statement through the given binder, runs the query
 * asynchronously and maps the rows with ContextStatementEntityLiteListMapper.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.executeQueryAsync
import com.mineza.door.ext.mapResult
import com.mineza.door.StatementBinder
import com.mineza.shared.db.entities.ContextStatementEntityLite
import java.sql.PreparedStatement

internal class BinderEntityListQuery(private val binder: StatementBinder, private val dao: StatementDao_JdbcImpl) : suspend (PreparedStatement) -> List<ContextStatementEntityLite> {
    override suspend fun invoke(statement: PreparedStatement): List<ContextStatementEntityLite> {
        // dao.args is read at call time, so the DAO must hold this query's values before invoke
        // runs.
        binder.bind(statement, dao.args)
        val _result = executeQueryAsync(statement)
        return mapResult(_result, ContextStatementEntityLiteListMapper)
    }
}
