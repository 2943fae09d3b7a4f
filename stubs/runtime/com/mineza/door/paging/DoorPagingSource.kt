// Stand-in for the maker's database runtime (not served anywhere): the repository's paging source.
// See README, "stubs/".
package com.mineza.door.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.mineza.door.DoorDatabaseRepository

/**
 * Runs [fetch] (which pulls the page's rows from the server at [path] into the local database)
 * before each load, then loads from the local source; a failed fetch is that load's error.
 */
class DoorPagingSource<T : Any>(
    val repo: DoorDatabaseRepository,
    val path: String,
    private val local: PagingSource<Int, T>,
    private val fetch: suspend (PagingSource.LoadParams<Int>) -> Unit,
) : PagingSource<Int, T>() {

    init {
        local.registerInvalidatedCallback { invalidate() }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> = try {
        fetch(params)
        local.load(params)
    } catch (e: Exception) {
        LoadResult.Error(e)
    }

    override fun getRefreshKey(state: PagingState<Int, T>): Int? = local.getRefreshKey(state)
}

typealias RepoPagingSource<T> = DoorPagingSource<T>
