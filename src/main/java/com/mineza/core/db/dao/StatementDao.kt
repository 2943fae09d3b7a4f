package com.mineza.core.db.dao

import com.mineza.shared.db.entities.ContextStatementEntity
import com.mineza.shared.db.entities.ContextStatementEntityLite

/**
 * Learning-record statements. The report queries take their SQL from the caller; their arguments
 * are the DAO's own (StatementDao_JdbcImpl.args), bound in order.
 */
abstract class StatementDao {

    /**
     * Pages the statements by LIMIT and OFFSET. limit and offset bind after the range and person.
     */
    abstract suspend fun findStatementsInRange(fromTime: Long, toTime: Long, personUid: Long, limit: Int,
        offset: Int): List<ContextStatementEntity>

    abstract suspend fun countStatementsSince(fromTime: Long, toTime: Long, lastUid: Long): Int

    /**
     * sql runs as given, with placeholders filled from the DAO's args in order, so their count
     * must match.
     */
    abstract suspend fun countReportResults(sql: String): Int

    abstract suspend fun findReportResults(sql: String): List<ContextStatementEntityLite>
}
