/*
 * Implements PersonDao on the repository side and chooses one of three paths for each call. Some
 * calls go straight to localDao. Others first send an HTTP GET to a path under the repo URL, with
 * a no-store header and JSON-encoded parameters, and pass the response to
 * localDb.replicateHttpResponse. Only then do they read from localDao, so the local database gives
 * the result. Writes run through repoFallbackToDaoWithListener(Async) with a table name. Paged and
 * Flow queries give their fetch step to DoorPagingSource or FlowHelper as a lambda, wrapped around
 * the local query.
 */
package com.mineza.core.db.dao

import com.mineza.core.domain.auth.AccessTokenEntity
import com.mineza.door.ext.replicateHttpResponse
import com.mineza.lib.db.entities.PersonGroupMemberEntity
import com.mineza.model.db.entity.PersonAuthEntity
import com.mineza.model.db.entity.PersonGroupEntity
import io.github.aakira.napier.Napier
import io.ktor.client.request.parameter
import io.ktor.client.request.header
import com.mineza.door.Repository
import com.mineza.door.database.Database
import com.mineza.door.ext.repoFallbackToDaoWithListener
import com.mineza.door.ext.repoFallbackToDaoWithListenerAsync
import com.mineza.door.flow.FlowHelper
import com.mineza.door.http.addRepoHeaders
import com.mineza.door.http.setRepoUrl
import com.mineza.door.paging.DoorPagingSource
import com.mineza.model.db.composite.PersonName
import com.mineza.model.db.composite.PersonWithPermission
import com.mineza.model.db.composite.PersonWithPicture
import com.mineza.model.db.entity.PersonDetail
import com.mineza.model.db.entity.PersonEntity
import com.mineza.model.db.entity.PersonWithParents
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMessageBuilder
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

/**
 * localDb receives the replicated rows and localDao answers the reads. db supplies the json
 * config, the settings for the repo URL and headers, and the write wrappers.
 */
class PersonDao_Repo(val localDb: Database, val db: Repository,
        val localDao: PersonDao, val httpClient: HttpClient, clientId: Long, endpoint: String):
        PersonDao(){
    /**
     * Built from db and used only by the two Flow methods to attach their fetch lambda to the
     * local flow.
     */
    private val flowHelper = FlowHelper(db)

    /**
     * Has no local fallback: the Int decoded from the server's body is the result. A request
     * failure is logged and then rethrown to the caller. Decoding sits outside the try, so a bad
     * body throws without a log entry. This method uses db.config.httpClient, not the httpClient
     * property.
     */
    override suspend fun countByUsername(username: String): Int {
        val _json = db.config.json
        val _resultType = Int.serializer()
        val _path = "PersonDao/countByUsername"
        val _responseText = try{
            db.config.httpClient.get {
                setRepoUrl(db.config, _path)
                addRepoHeaders(db)
                this.header("cache-control", "no-store")
                // Parameters are JSON-encoded before they go into the query string, so the
                // username ab is sent as "ab" with its quotes.
                this.parameter("username", db.config.json.encodeToString(String.serializer(), username))
            }.bodyAsText()
        } catch (e: Exception) {
            Napier.e(e, "DoorLog") { "${db.toString()}: repoHttpRequestWithFallback: exception for ${ _path }" }
            throw e
        }
        return _json.decodeFromString(_resultType, _responseText)
    }

    /**
     * Reads only local data and makes no network request.
     */
    override suspend fun findByUid(uid: Long): PersonDetail? {
        return localDao.findByUid(uid)
    }

    /**
     * If the request or replication fails, the error is logged and swallowed. The method then
     * returns whatever localDao holds, which may be null.
     */
    override suspend fun findPersonDetailByUid(uid: Long): PersonWithPicture? {
        val _path = "PersonDao/findPersonDetailByUid"
        try{
            val _response = httpClient.get {
                setRepoUrl(db.config, _path)
                addRepoHeaders(db)
                this.header("cache-control", "no-store")
                this.parameter("uid",
                        db.config.json.encodeToString(Long.serializer(), uid))
            }
            // Replication must finish before the local read below, so that the read sees rows just
            // fetched from the server.
            localDb.replicateHttpResponse(_response, db.config.json)
        }catch(e: Exception) {
            Napier.e(e, "DoorLog") { "${db.toString()}: repoHttpRequestWithFallback: exception for ${ _path }" }
        }
        return localDao.findPersonDetailByUid(uid)
    }

    override fun findLiveByUid(uid: Long): Flow<PersonWithPicture?> {
        return localDao.findLiveByUid(uid)
    }

    /**
     * Same fetch, replicate, then read-local pattern as findPersonDetailByUid, and it also returns
     * the local row after a logged failure.
     */
    override suspend fun findEntityByUid(uid: Long): PersonEntity? {
        val _path = "PersonDao/findEntityByUid"
        try{
            val _response = httpClient.get {
                setRepoUrl(db.config, _path)
                addRepoHeaders(db)
                this.header("cache-control", "no-store")
                this.parameter("uid", db.config.json.encodeToString(Long.serializer(), uid))
            }
            localDb.replicateHttpResponse(_response, db.config.json)
        }catch(e: Exception) {
            Napier.e(e, "DoorLog") { "${db.toString()}: repoHttpRequestWithFallback: exception for ${ _path }" }
        }
        return localDao.findEntityByUid(uid)
    }

    /**
     * "Person" names the table for the wrapper. The Int returned is whatever the wrapper hands
     * back from the localDao.updateAsync block.
     */
    override suspend fun updateAsync(entity: PersonEntity): Int {
        return db.repoFallbackToDaoWithListenerAsync("Person") {
            localDao.updateAsync(entity)
        }
    }

    /**
     * DoorPagingSource wraps the local paging source together with a fetch lambda. The lambda
     * ignores its argument, so each call sends the same six parameters whatever page is being
     * loaded.
     */
    override fun findPersonsWithPermissionAsPagingSource(accountPersonUid: Long, groupUid: Long,
                                      filter: List<Long>, entityUid: Long, sortOrder: Int,
                                      searchText: String): androidx.paging.PagingSource<Int, PersonWithPermission> {
        return DoorPagingSource(db, "PersonDao/findPersonsWithPermissionAsPagingSource",
                localDao.findPersonsWithPermissionAsPagingSource(accountPersonUid, groupUid, filter, entityUid,
                        sortOrder, searchText)) { _ ->
            val _path = "PersonDao/findPersonsWithPermissionAsPagingSource"
            try{
                val _response = httpClient.get {
                    setRepoUrl(db.config, _path)
                    addRepoHeaders(db)
                    this.header("cache-control", "no-store")
                    this.parameter("accountPersonUid",
                            db.config.json.encodeToString(Long.serializer(), accountPersonUid))
                    this.parameter("groupUid", db.config.json.encodeToString(Long.serializer(), groupUid))
                    this.parameter("filter",
                            db.config.json.encodeToString(ListSerializer(Long.serializer()), filter))
                    this.parameter("entityUid", db.config.json.encodeToString(Long.serializer(), entityUid))
                    this.parameter("sortOrder", db.config.json.encodeToString(Int.serializer(), sortOrder))
                    // A nullable serializer is used even though searchText is non-null, so the
                    // value is always sent as a quoted JSON string.
                    this.parameter("searchText",
                            db.config.json.encodeToString(String.serializer().nullable, searchText))
                }
                localDb.replicateHttpResponse(_response, db.config.json)
            }catch(e: Exception) {
                Napier.e(e, "DoorLog") { "${db.toString()}: repoHttpRequestWithFallback: exception for ${ _path }" }
                // Unlike the suspend lookups, this rethrows after logging, so the failure reaches
                // DoorPagingSource.
                throw e
            }
        }
    }

    override fun findLivePersonsByGroup(personUid: Long, accountPersonUid: Long): Flow<PersonWithParents?> {
        // The emitted values come from the local flow. The lambda only refreshes local rows by
        // replicating the server response, and FlowHelper decides when it runs.
        return flowHelper.wrapWithReplication(localDao.findLivePersonsByGroup(personUid, accountPersonUid)) {
            val _path = "PersonDao/findLivePersonsByGroup"
            try{
                val _response = httpClient.get {
                    setRepoUrl(db.config, _path)
                    addRepoHeaders(db)
                    this.header("cache-control", "no-store")
                    this.parameter("personUid",
                            db.config.json.encodeToString(Long.serializer(), personUid))
                    this.parameter("accountPersonUid", db.config.json.encodeToString(Long.serializer(), accountPersonUid))
                }
                localDb.replicateHttpResponse(_response, db.config.json)
            }catch(e: Exception) {
                // Errors are swallowed here, so a failed fetch leaves the local flow to emit
                // whatever is already stored.
                Napier.e(e, "DoorLog") { "${db.toString()}: repoHttpRequestWithFallback: exception for ${ _path }" }
            }
        }
    }

    override fun findLivePersonDetail(uid: Long): Flow<PersonName?> {
        // Same replication wrapper as findLivePersonsByGroup, keyed by a single uid.
        return flowHelper.wrapWithReplication(localDao.findLivePersonDetail(uid)) {
            val _path = "PersonDao/findLivePersonDetail"
            try{
                val _response = httpClient.get {
                    setRepoUrl(db.config, _path)
                    addRepoHeaders(db)
                    this.header("cache-control", "no-store")
                    this.parameter("uid", db.config.json.encodeToString(Long.serializer(), uid))
                }
                localDb.replicateHttpResponse(_response, db.config.json)
            }catch(e: Exception) {
                Napier.e(e, "DoorLog") { "${db.toString()}: repoHttpRequestWithFallback: exception for ${ _path }" }
            }
        }
    }

    /**
     * Fetches and replicates, then returns the local PersonName. After a logged network failure it
     * falls back to the locally stored value.
     */
    override suspend fun findPersonDetailAsync(uid: Long): PersonName? {
        val _path = "PersonDao/findPersonDetailAsync"
        try{
            val _response = httpClient.get {
                setRepoUrl(db.config, _path)
                addRepoHeaders(db)
                this.header("cache-control", "no-store")
                this.parameter("uid", db.config.json.encodeToString(Long.serializer(), uid))
            }
            localDb.replicateHttpResponse(_response, db.config.json)
        }catch(e: Exception) {
            Napier.e(e, "DoorLog") { "${db.toString()}: repoHttpRequestWithFallback: exception for ${ _path }" }
        }
        return localDao.findPersonDetailAsync(uid)
    }

    /**
     * A null username is passed through unchanged to localDao.updateUsername inside the Person
     * table wrapper.
     */
    override suspend fun updateUsername(uid: Long, username: String?, updateTime: Long): Int {
        return db.repoFallbackToDaoWithListenerAsync("Person") {
            localDao.updateUsername(uid, username, updateTime)
        }
    }

    /**
     * Checks only the local database; usernames that exist on the server alone are not seen here.
     */
    override suspend fun findExistingUsernames(usernames: List<String>): List<String> {
        return localDao.findExistingUsernames(usernames)
    }

    /**
     * The returned Long is whatever the wrapper passes back from localDao.insertAsync.
     */
    override suspend fun insertAsync(entity: PersonEntity): Long {
        return db.repoFallbackToDaoWithListenerAsync("Person") {
            localDao.insertAsync(entity)
        }
    }

    /**
     * Blocking counterpart of insertAsync, using the non-suspending wrapper with the same table
     * name.
     */
    override fun insert(entity: PersonEntity): Long {
        // Unlike the other writes, this wrapper is not suspending.
        return db.repoFallbackToDaoWithListener("Person") {
            localDao.insert(entity)
        }
    }

    /**
     * Uses the same Person table name as insert and update, so all writes to that table go through
     * the same wrapper.
     */
    override suspend fun upsertAsync(person: PersonEntity): Long {
        return db.repoFallbackToDaoWithListenerAsync("Person") {
            localDao.upsertAsync(person)
        }
    }

    override suspend fun insertAccessToken(token: AccessTokenEntity) {
        // The wrapper's result is discarded because this method returns Unit.
        db.repoFallbackToDaoWithListenerAsync("AccessToken") {
            localDao.insertAccessToken(token)
        }
    }

    override suspend fun insertPersonAuth(personAuth: PersonAuthEntity): Long {
        // Each remaining insert passes the table name that matches its entity type: PersonAuth,
        // PersonGroup, PersonGroupMember.
        return db.repoFallbackToDaoWithListenerAsync("PersonAuth") {
            localDao.insertPersonAuth(personAuth)
        }
    }

    override suspend fun insertPersonGroup(personGroup: PersonGroupEntity): Long {
        return db.repoFallbackToDaoWithListenerAsync("PersonGroup") {
            localDao.insertPersonGroup(personGroup)
        }
    }

    override suspend fun insertPersonGroupMember(personGroupMember: PersonGroupMemberEntity): Long {
        return db.repoFallbackToDaoWithListenerAsync("PersonGroupMember") {
            localDao.insertPersonGroupMember(personGroupMember)
        }
    }
}
