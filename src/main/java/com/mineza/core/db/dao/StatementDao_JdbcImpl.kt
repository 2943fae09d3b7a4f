/*
 * Runs statement queries over JDBC: the fixed range and count queries bind their own arguments
 * through helper objects, while the report queries run caller-supplied SQL bound through the
 * binder and this DAO's args.
 */
package com.mineza.core.db.dao

import com.mineza.door.RawQuery
import com.mineza.door.StatementBinder
import com.mineza.door.db.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.shared.db.entities.ContextStatementEntity
import com.mineza.shared.db.entities.ContextStatementEntityLite

/**
 * JDBC implementation of StatementDao over the StatementEntity table. [args] are the arguments of
 * the report queries this DAO runs.
 */
class StatementDao_JdbcImpl(val db: Database, val args: List<Any?> = emptyList()) : StatementDao() {

    /**
     * A StatementBinder with no overrides, so the interface's defaults apply; both report queries
     * share it.
     */
    private val binder = object : StatementBinder {}

    /**
     * Rows are filtered by an inclusive startDate range, from fromTime to toTime, and by one
     * person; the outer LIMIT and OFFSET then take the page from the wrapped query.
     */
    override suspend fun findStatementsInRange(fromTime: Long, toTime: Long, personUid: Long, limit: Int,
            offset: Int): List<ContextStatementEntity> =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        SELECT * FROM (
            SELECT StatementEntity.*
              FROM StatementEntity
             WHERE StatementEntity.startDate BETWEEN ? AND ?
               AND StatementEntity.statementPersonUid = ?
          ORDER BY StatementEntity.startDate
        ) AS _PagingData LIMIT ? OFFSET ?""", readOnly = true),
            RangeStatementListQuery(fromTime, toTime, personUid, limit, offset))

    /**
     * Counts only statements whose uid is above lastUid within the inclusive date range.
     */
    override suspend fun countStatementsSince(fromTime: Long, toTime: Long, lastUid: Long): Int =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        SELECT COUNT(*)
          FROM StatementEntity
         WHERE StatementEntity.startDate BETWEEN ? AND ?
           AND StatementEntity.statementUid > ?""", readOnly = true),
            LongBindCountQuery(fromTime, toTime, lastUid))

    /**
     * The SQL runs exactly as the caller gives it, so its placeholders must match the order of
     * args.
     */
    override suspend fun countReportResults(sql: String): Int =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery(sql, readOnly = true), BinderCountQuery(binder, this))

    override suspend fun findReportResults(sql: String): List<ContextStatementEntityLite> =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery(sql, readOnly = true), BinderEntityListQuery(binder, this))
}
