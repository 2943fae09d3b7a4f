/*
 * Declares the suspend operations on transfer job items, keyed by item uid or by the owning job's
 * uid. They include bulk status changes, pending counts and queuing an outgoing replication row
 * for an item.
 */
package com.mineza.core.db.dao

import com.mineza.lib.db.entities.TransferJobItem

abstract class TransferJobItemDao {
    abstract suspend fun insertItemList(list: List<TransferJobItem>)

    abstract suspend fun insertItem(item: TransferJobItem) : Long

    abstract suspend fun findItemsByJobUid(tjUid: Int): List<TransferJobItem>

    abstract suspend fun findActiveItemsByJobUid(tjUid: Int): List<TransferJobItem>

    abstract suspend fun updateItemTransferred(uid: Int, bytesTransferred: Long)

    abstract suspend fun updateItemStatus(uid: Int, status: Int)

    abstract suspend fun insertOutgoingReplication(destNodeId: Long, jobItemUid: Int)

    abstract suspend fun updateStatusForJob(tjUid: Int, status: Int)

    abstract suspend fun countPendingItems(tjUid: Int): Int
}
