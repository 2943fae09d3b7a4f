// Stand-in for the maker's database runtime (not served anywhere): local paging sources.
// See README, "stubs/".
package com.mineza.door.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.mineza.door.db.Database
import kotlin.math.max

/**
 * Pages a local query by offset: the key is the offset of a page's first row. Each load asks
 * [loadPage] for `LIMIT limit OFFSET offset` and [count] for the total; a change to one of
 * [tables] invalidates the source.
 */
abstract class PagingSourceBase<T : Any>(val db: Database, tables: Array<String>) : PagingSource<Int, T>() {

    abstract suspend fun loadPage(limit: Int, offset: Int): List<T>

    abstract suspend fun count(): Int

    init {
        val listener = db.addChangeListener(tables) { invalidate() }
        registerInvalidatedCallback { db.removeChangeListener(listener) }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> = try {
        val key = params.key ?: 0
        val offset = if (params is LoadParams.Prepend) max(0, key - params.loadSize) else key
        val limit = if (params is LoadParams.Prepend) key - offset else params.loadSize
        val rows = loadPage(limit, offset)
        val total = count()
        LoadResult.Page(rows, prevKey = offset.takeIf { it > 0 },
            nextKey = (offset + rows.size).takeIf { it < total },
            itemsBefore = offset, itemsAfter = max(0, total - offset - rows.size))
    } catch (e: Exception) {
        LoadResult.Error(e)
    }

    override fun getRefreshKey(state: PagingState<Int, T>): Int? =
        state.anchorPosition?.let { max(0, it - state.config.initialLoadSize / 2) }
}
