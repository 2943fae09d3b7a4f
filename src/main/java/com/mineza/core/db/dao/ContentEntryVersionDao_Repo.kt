/*
 * Serves ContentEntryVersion queries from a local DAO, acting as a repository layer over it.
 * Writes run the local DAO call inside repo.withChangeMonitor, named for the table each one
 * changes. One query first asks the server over HTTP and replicates the reply into the local
 * database. It then always answers from the local DAO.
 */
package com.mineza.core.db.dao

import com.mineza.door.repository.replicateHttpResponse
import com.mineza.door.ext.setRepoUrl
import com.mineza.door.ext.replicateHttpRequestCatchAndLog
import com.mineza.door.DoorDatabaseRepository
import com.mineza.door.ext.addNodeIdHeader
import com.mineza.door.repository.withChangeMonitor
import com.mineza.door.room.Database
import com.mineza.lib.db.entities.ContentEntryVersion
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import kotlinx.serialization.builtins.serializer

class ContentEntryVersionDao_Repo(private val db: Database,
                                    private val repo: DoorDatabaseRepository,
                                    private val dao: ContentEntryVersionDao,
                                    private val httpClient: HttpClient,
                                    mMasterNode: Long,
                                    mLocalNodeId: String): ContentEntryVersionDao() {

    /**
     * Gives callers the wrapped local DAO, so they can skip the change monitor and the server
     * request.
     */
    fun getLocalDao(): ContentEntryVersionDao{
        return dao
    }


    override suspend fun findByUid( uid: Long ): ContentEntryVersion?{
        return dao.findByUid(uid )
    }


    override suspend fun insertEntry( entry: ContentEntryVersion ): Long{
        return repo.withChangeMonitor("ContentEntryVersion") {
            dao.insertEntry(entry)
        }
    }


    override suspend fun findLatestVersionUidByContentEntryUidEntity( contentEntryUid: Long ): ContentEntryVersion?{
        // Pull the latest data from the server into the local database; failures are logged and ignored
        repo.replicateHttpRequestCatchAndLog("ContentEntryVersionDao/findLatestVersionUidByContentEntryUidEntity") {
            // The no-store header keeps a cached reply from standing in for current server data.
            // The uid is JSON-encoded with the Long serializer, so 42 is sent as "42".
            val response = httpClient.get {
                setRepoUrl(repo.config, "ContentEntryVersionDao/findLatestVersionUidByContentEntryUidEntity")
                addNodeIdHeader(repo)
                header("cache-control", "no-store")
                parameter("contentEntryUid", repo.config.json.encodeToString(Long.serializer(), contentEntryUid))
            }
            db.replicateHttpResponse(response, repo.config.json)
        }
        // Runs even when the request above failed and was only logged, so the caller gets whatever
        // local data exists.
        return dao.findLatestVersionUidByContentEntryUidEntity(contentEntryUid )
    }


    override suspend fun updateTransferJobItemStatus( jobUid: Long, status: Int ){
        // The monitor is named "TransferJobItem" because this update changes that table, not
        // ContentEntryVersion.
        repo.withChangeMonitor("TransferJobItem") {
            dao.updateTransferJobItemStatus(jobUid,status)
        }
    }

}
