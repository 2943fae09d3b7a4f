package com.mineza.core.db.dao

import com.mineza.lib.db.entities.DeletedItem
import androidx.paging.PagingSource

abstract class DeletedItemDao {
  abstract fun findAllPagingSource(tableId: Long, deleted: Boolean): PagingSource<Int, DeletedItem>

  abstract suspend fun markItemsDeleted(
    tableId: Long,
    entityUid: Long,
    markedDeleted: Long,
  )

  /**
   * tableId is an Int here but a Long in markItemsDeleted.
   */
  abstract suspend fun markListDeleted(
    uidList: List<Long>,
    tableId: Int,
    markDeleted: Long,
  )
}
