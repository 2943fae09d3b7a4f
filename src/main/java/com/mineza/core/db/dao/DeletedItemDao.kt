/*
 * Declares abstract data access for DeletedItem records: a paged per-person query with a showAll
 * flag, and two suspend updates that mark items deleted.
 */
package com.mineza.core.db.dao

import com.mineza.lib.db.entities.DeletedItem
import androidx.paging.PagingSource

abstract class DeletedItemDao {
  abstract fun findDeletedItemsForUser(personUid: Long, showAll: Boolean): PagingSource<Int, DeletedItem>

  abstract suspend fun markItemsDeleted(
    joinUid: Long,
    timeDeleted: Long,
    deletedByPersonUid: Long,
  )

  /**
   * Sets the status of the listed deleted items.
   */
  abstract suspend fun markListDeleted(
    uidList: List<Long>,
    status: Int,
    lastModTime: Long,
  )
}
