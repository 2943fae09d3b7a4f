/*
 * Builds one ContextStatementEntity from the current row by reading eight columns by name into
 * locals and then copying them onto a new entity. Every read goes to the result set given at
 * construction, not to the row argument.
 */
package com.mineza.core.db.dao

import com.mineza.shared.db.entities.ContextStatementEntity
import java.sql.ResultSet

internal class StatementRowMapper(private val _result: ResultSet) : (ResultSet) -> ContextStatementEntity {
    override fun invoke(row: ResultSet): ContextStatementEntity {
        val _result_startDate = _result.getLong("startDate")
        val _result_contextRegistration = _result.getString("contextRegistration")
        val _result_duration = _result.getLong("duration")
        // JDBC getByte gives 0 for SQL NULL, as do getLong, getInt and getFloat, and getBoolean
        // gives false. getString gives null, so only contextRegistration can end up null.
        val _result_resultSuccess = _result.getByte("resultSuccess")
        val _result_resultComplete = _result.getBoolean("resultComplete")
        val _result_resultScoreScaled = _result.getFloat("resultScoreScaled")
        val _result_resultMax = _result.getInt("resultMax")
        val _result_resultScore = _result.getInt("resultScore")
        val _entity = ContextStatementEntity()
        _entity.startDate = _result_startDate
        _entity.contextRegistration = _result_contextRegistration
        _entity.duration = _result_duration
        _entity.resultSuccess = _result_resultSuccess
        _entity.resultComplete = _result_resultComplete
        _entity.resultScoreScaled = _result_resultScoreScaled
        _entity.resultMax = _result_resultMax
        _entity.resultScore = _result_resultScore
        return _entity
    }
}
