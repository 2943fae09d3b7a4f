/*
 * Turns a result set into a List<ContextStatementEntity> by passing mapRows a StatementRowMapper
 * built on that same result set.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.mapRows
import com.mineza.shared.db.entities.ContextStatementEntity
import java.sql.ResultSet

internal object StatementListMapper : (ResultSet) -> List<ContextStatementEntity> {
    override fun invoke(_result: ResultSet): List<ContextStatementEntity> {
        return mapRows(_result, StatementRowMapper(_result))
    }
}
