/*
 * Declares the storage and query operations for transfer jobs: inserting a job, finding it by uid,
 * updating its status, counting pending and active jobs, streaming its items as a Flow and summing
 * its size. A concrete DAO must implement them all.
 */
package com.mineza.core.db.dao

import com.mineza.lib.db.composites.TransferJobItemWithContainer
import com.mineza.lib.db.entities.ContentEntryVersion
import com.mineza.lib.db.entities.TransferJob
import kotlinx.coroutines.flow.Flow

abstract class TransferJobDao {


    abstract suspend fun insertTransferJob(transferJob: TransferJob): Long

    abstract suspend fun findTransferJobByUid(uid: Int): TransferJob?

    abstract suspend fun updateTransferJobStatus(uid: Int, status: Int)

    abstract suspend fun countPendingJobs(uid: Int): Int

    abstract suspend fun countActiveJobs(uid: Int): Int

    abstract fun findTransferJobItemsAsFlow(transferJobUid: Long,
                                            limit: Int): Flow<List<ContentEntryVersion>>

    abstract suspend fun getTransferJobTotalSize(transferJobUid: Int): Long?

}
