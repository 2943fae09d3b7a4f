/*
 * Wraps a local PersonParentJoinDao with a remote repository. upsert and update run on the local
 * DAO inside RepoFallbackHelper.handleRepoFallback for the PersonParentJoin table.
 * findByUidWithMinorAsync and isMinorApproved first fetch from the server by HTTP GET and pass the
 * response to receiveHttpResponse with db, then query the local DAO. findByMinorPersonUid reads
 * only local data.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.RepoHttpHelper
import com.mineza.door.replication.RepoFallbackHelper
import com.mineza.lib.db.entities.PersonParentJoin
import com.mineza.lib.db.entities.PersonParentJoinWithMinorPerson
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareGet
import kotlinx.serialization.builtins.serializer

class PersonParentJoinDao_Repo(
    private val db: com.mineza.door.room.Database,
    private val repository: com.mineza.door.DoorDatabaseRepository,
    val localDao: PersonParentJoinDao,
    private val httpClient: io.ktor.client.HttpClient,
    clientId: Long,
    endpoint: String
): PersonParentJoinDao() {


    override suspend fun upsert(parentJoin: PersonParentJoin): Long  {
        return RepoFallbackHelper.handleRepoFallback(repository, "PersonParentJoin") {
            localDao.upsert(parentJoin)
        }
    }

    override suspend fun findByUidWithMinorAsync(uid: Long): PersonParentJoinWithMinorPerson? {
        // Pull the result from the server into the local database, then answer from the local database
        RepoFallbackHelper.replicateHttpRequestCatchAndLog(repository, "PersonParentJoinDao/findByUidWithMinorAsync") {
            // Each request uses the DAO method name as its URL path and carries the repository
            // headers. The no-store header tells caches not to keep the response.
            val _response = httpClient.prepareGet {
                RepoHttpHelper.setRepoUrl(this, repository.config, "PersonParentJoinDao/findByUidWithMinorAsync")
                RepoHttpHelper.setRepoHeaders(this, repository)
                header("cache-control", "no-store")
                // The argument is JSON-encoded, so a uid of 42 is sent as the text 42 under the
                // parameter name uid.
                parameter("uid", repository.config.json.encodeToString(Long.serializer(), uid))
            }.execute()
            RepoFallbackHelper.receiveHttpResponse(db, _response, repository.config.json)
        }

        // This local read runs after the replication block, so it sees any rows that
        // receiveHttpResponse stored.
        return localDao.findByUidWithMinorAsync(uid)
    }

    /**
     * No server request is made here, so results cover only join rows already in the local
     * database.
     */
    override suspend fun findByMinorPersonUid(minorPersonUid: Long): List<PersonParentJoin> {
        return localDao.findByMinorPersonUid(minorPersonUid)
    }

    override suspend fun update(parentJoin: PersonParentJoin) {
        RepoFallbackHelper.handleRepoFallback(repository, "PersonParentJoin") {
            localDao.update(parentJoin)
        }
    }

    override suspend fun isMinorApproved(minorPersonUid: Long): Boolean {
        RepoFallbackHelper.replicateHttpRequestCatchAndLog(repository, "PersonParentJoinDao/isMinorApproved") {
            val _response = httpClient.prepareGet {
                RepoHttpHelper.setRepoUrl(this, repository.config, "PersonParentJoinDao/isMinorApproved")
                RepoHttpHelper.setRepoHeaders(this, repository)
                header("cache-control", "no-store")
                parameter("minorPersonUid", repository.config.json.encodeToString(Long.serializer(), minorPersonUid))
            }.execute()
            RepoFallbackHelper.receiveHttpResponse(db, _response, repository.config.json)
        }

        return localDao.isMinorApproved(minorPersonUid)
    }

}
