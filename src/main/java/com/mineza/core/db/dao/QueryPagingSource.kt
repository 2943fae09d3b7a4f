package com.mineza.core.db.dao

import com.mineza.door.RawQuery
import com.mineza.door.db.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.ext.mapRows
import com.mineza.door.paging.PagingSourceBase
import java.sql.PreparedStatement
import kotlin.reflect.KClass

/**
 * Pages the rows of [sql], mapped by column name onto [kClass]: a page is `LIMIT ? OFFSET ?` over
 * it, the count `COUNT(*)` of it. [bind] binds its filters and gives how many placeholders it bound.
 */
internal class QueryPagingSource<T : Any>(
    db: Database,
    tables: Array<String>,
    private val sql: String,
    private val kClass: KClass<T>,
    private val hasListParams: Boolean = false,
    private val bind: (PreparedStatement) -> Int,
) : PagingSourceBase<T>(db, tables) {

    override suspend fun loadPage(limit: Int, offset: Int): List<T> =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("SELECT * FROM ($sql) AS _PagingData LIMIT ? OFFSET ?",
            hasListParams = hasListParams, readOnly = true)) { _stmt ->
            val bound = bind(_stmt)
            // The paging placeholders follow the filters. With bind returning 2, LIMIT is 3 and
            // OFFSET is 4, so bind must return its exact count.
            _stmt.setInt(bound + 1, limit)
            _stmt.setInt(bound + 2, offset)
            _stmt.executeQuery().use { it.mapRows(kClass) }
        }

    override suspend fun count(): Int =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("SELECT COUNT(*) FROM ($sql) AS _PagingCount",
            hasListParams = hasListParams, readOnly = true)) { _stmt ->
            bind(_stmt)
            // Binds the same filters but no LIMIT or OFFSET. An empty result counts as 0.
            _stmt.executeQuery().use { if (it.next()) it.getInt(1) else 0 }
        }
}
