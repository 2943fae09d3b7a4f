package com.mineza.core.db.dao

import com.mineza.door.ext.mapRows
import com.mineza.shared.db.entities.ContextStatementEntityLite
import java.sql.ResultSet

/**
 * Maps every row of a report's result to a ContextStatementEntityLite, column by name.
 */
internal object ContextStatementEntityLiteListMapper : (ResultSet) -> List<ContextStatementEntityLite> {
    /**
     * This does not close the result set; whoever opened it must close it.
     */
    override fun invoke(_result: ResultSet): List<ContextStatementEntityLite> = _result.mapRows(ContextStatementEntityLite::class)
}
