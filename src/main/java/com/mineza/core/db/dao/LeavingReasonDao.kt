/*
 * Contract for LeavingReason storage: inserts from BaseDao, a paged listing of all reasons, and
 * replacement of a whole list.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.lib.db.entities.LeavingReason

abstract class LeavingReasonDao: BaseDao<LeavingReason> {

    abstract fun findAllReasons(): PagingSource<Int, LeavingReason>

    abstract suspend fun replaceList(entityList: List<LeavingReason>)
}
