/*
 * Routes each DeletedItem call through a Repository instead of querying the database directly. The
 * two writes run inside repository.withTableChangeAsync for the DeletedItem table, and lambda
 * classes that receive this DAO and the arguments do the work. The read returns a DoorPagingSource
 * built from localDao's paging source plus a lambda for the remote side.
 */
package com.mineza.core.db.dao

import com.mineza.door.Repository
import com.mineza.door.paging.DoorPagingSource
import com.mineza.door.repo.withTableChangeAsync
import com.mineza.door.room.Database
import com.mineza.lib.db.entities.DeletedItem
import io.ktor.client.HttpClient

class DeletedItemDao_Repo(
    val db: Database,
    val repository: Repository,
    val localDao: DeletedItemDao,
    val httpClient: HttpClient,
    clientId: Long,
    endpoint: String) : DeletedItemDao() {



    override suspend fun markItemsDeleted(joinUid: Long, timeDeleted: Long, deletedByPersonUid: Long) {
        repository.withTableChangeAsync("DeletedItem", InsertDeletedItemsRepoLambda(
                this, joinUid, timeDeleted, deletedByPersonUid))
    }


    /**
     * The string names this request to DoorPagingSource. The local paging source is created here
     * with the same personUid and showAll as the remote lambda.
     */
    override fun findDeletedItemsForUser(personUid: Long, showAll: Boolean): androidx.paging.PagingSource<kotlin.Int, DeletedItem> {
        return DoorPagingSource(repository, "DeletedItemDao/findDeletedItemsForUser",
                localDao.findDeletedItemsForUser(personUid, showAll),
                FindDeletedItemsForUserLambda(
                this, personUid, showAll))
    }

    override suspend fun markListDeleted(list: List<Long>, status: Int, lastModTime: Long) {
        repository.withTableChangeAsync("DeletedItem",
                UpdateDeletedItemStatusRepoLambda(
                        this, list, status, lastModTime))
    }

}
