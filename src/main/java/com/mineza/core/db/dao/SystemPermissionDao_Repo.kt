/*
 * Wraps a local SystemPermissionDao so that permission checks ask the server first and then answer
 * from local data. Each one-shot suspend check builds an HTTP GET with JSON-encoded Long
 * parameters and passes the response to RepoFallbackHelper.storeResponse. Any exception is logged
 * and swallowed, and the check then returns whatever the local DAO says. Each Flow variant hands
 * the local DAO's flow, together with a block that makes the same request, to
 * FlowHelper.withRemoteLoad. Record lookups and findPermissionJoinLive read only the local DAO,
 * and inserts run inside a change monitor for the "SystemPermission" table.
 */
package com.mineza.core.db.dao

import io.github.aakira.napier.Napier
import io.ktor.client.request.parameter
import io.ktor.client.request.header
import com.mineza.door.RepositoryDatabase
import com.mineza.door.db.Database
import com.mineza.door.flow.FlowHelper
import com.mineza.door.http.RepoHttpHelper
import com.mineza.door.replication.RepoFallbackHelper
import com.mineza.model.db.composites.PersonPermissionInfo
import com.mineza.model.db.composites.TwoPermissions
import com.mineza.model.db.entities.SystemPermissionEntity
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.builtins.serializer

/**
 * Two database handles are used: db is the target given to storeResponse, while _db supplies the
 * repo config, the JSON codec and the request headers. _dao answers every read.
 */
public class SystemPermissionDao_Repo(
    val db: Database,
    val _db: RepositoryDatabase, val _dao: SystemPermissionDao, val _httpClient: HttpClient,
    clientId: Long, _endpoint: String) : SystemPermissionDao(){

    
    /**
     * A single FlowHelper built on the repository database is shared by all three live methods.
     */
    private val _flowHelper = FlowHelper(_db)

    /**
     * Plain local delegation, with no server request for either record lookup.
     */
    override fun findByPersonUidLive(person: Long): Flow<SystemPermissionEntity?> {
        return _dao.findByPersonUidLive(person)
    }
    override suspend fun findByPersonUid(person: Long): SystemPermissionEntity? {
        return _dao.findByPersonUid(person)
    }
    
    /**
     * The local insert runs inside RepoFallbackHelper.withChangeMonitorAsync under the table name
     * "SystemPermission", so renaming that string changes which table the monitor is given.
     */
    override suspend fun insertPermission(entity: SystemPermissionEntity) {
        RepoFallbackHelper.withChangeMonitorAsync(_db, "SystemPermission") {
            _dao.insertPermission(entity)
        }
    }
    
    // Asks the server first and stores its reply locally; failures are only logged, then the local DAO answers.
    override suspend fun hasPermission(accountPersonUid: Long, permission: Long): Boolean {
        // requestName is passed to setRepoUrl to form the request URL, and it is reused as the
        // label in the error log.
        val requestName = "SystemPermissionDao/hasPermission"
        try {
            val requestBuilder = HttpRequestBuilder()
            RepoHttpHelper.setRepoUrl(requestBuilder, _db.config, 
                requestName)
            RepoHttpHelper.addRepoHeaders(requestBuilder, _db)
            // Under HTTP semantics, no-store tells caches along the way not to keep this request
            // or its response, so each check reaches the server.
            requestBuilder.header("cache-control", "no-store")
            // Each argument is encoded with the config's JSON codec before it becomes a query
            // value; a Long such as 42 is sent as the text 42.
            requestBuilder.parameter("accountPersonUid", 
                    _db.config.json.encodeToString(Long.serializer(), accountPersonUid))
            requestBuilder.parameter("permission", 
                    _db.config.json.encodeToString(Long.serializer(), permission))
            requestBuilder.method = HttpMethod.Get
            val httpStatement = HttpStatement(requestBuilder, 
                _httpClient)
            val response = httpStatement.execute()
            // The return below reads only the local DAO, so server data reaches the caller only
            // through what this call stores.
            RepoFallbackHelper.storeResponse(db, response, 
                _db.config.json)
            
        }catch(e: Exception) {
            // Catching Exception covers network and server failures alike, so an offline device
            // still gets the local answer instead of an error.
            Napier.e(e, "DoorLog") { "$_db: repoHttpRequestWithFallback: exception for $requestName" }
        }
        
        // The result always comes from the local DAO, whether or not the request succeeded.
        return _dao.hasPermission(accountPersonUid, permission)
    }
    override fun hasPermissionLive(accountPersonUid: Long, permission: Long): Flow<Boolean> {
        // The request block matches hasPermission but catches its own exceptions, so a failed
        // remote load is logged and the local flow is still returned.
        return _flowHelper.withRemoteLoad(_dao.hasPermissionLive(accountPersonUid, 
                permission)) {
            val requestName = "SystemPermissionDao/hasPermissionLive"
            try {
                val requestBuilder = HttpRequestBuilder()
                RepoHttpHelper.setRepoUrl(requestBuilder, _db.config, 
                    requestName)
                RepoHttpHelper.addRepoHeaders(requestBuilder, _db)
                requestBuilder.header("cache-control", "no-store")
                requestBuilder.parameter("accountPersonUid", 
                        _db.config.json.encodeToString(Long.serializer(), accountPersonUid))
                requestBuilder.parameter("permission", 
                        _db.config.json.encodeToString(Long.serializer(), permission))
                requestBuilder.method = HttpMethod.Get
                val httpStatement = HttpStatement(requestBuilder, 
                    _httpClient)
                val response = httpStatement.execute()
                RepoFallbackHelper.storeResponse(db, response, 
                    _db.config.json)
            }catch(e: Exception) {
                Napier.e(e, "DoorLog") { "$_db: repoHttpRequestWithFallback: exception for $requestName" }
            }
        }
    }
    
    /**
     * The Kotlin parameters permission1 and permission2 go out as the query names firstPermission
     * and secondPermission, so the two sides must keep those names in step.
     */
    override fun checkTwoPermissionsLive(accountPersonUid: Long, permission1: Long, permission2: Long): Flow<TwoPermissions> {
        return _flowHelper.withRemoteLoad(_dao.checkTwoPermissionsLive(accountPersonUid, 
                permission1, permission2)) {
            val requestName = "SystemPermissionDao/checkTwoPermissionsLive"
            try {
                val requestBuilder = HttpRequestBuilder()
                RepoHttpHelper.setRepoUrl(requestBuilder, _db.config, 
                    requestName)
                RepoHttpHelper.addRepoHeaders(requestBuilder, _db)
                requestBuilder.header("cache-control", "no-store")
                requestBuilder.parameter("accountPersonUid", 
                        _db.config.json.encodeToString(Long.serializer(), accountPersonUid))
                requestBuilder.parameter("firstPermission", 
                        _db.config.json.encodeToString(Long.serializer(), permission1))
                requestBuilder.parameter("secondPermission", 
                        _db.config.json.encodeToString(Long.serializer(), permission2))
                requestBuilder.method = HttpMethod.Get
                val httpStatement = HttpStatement(requestBuilder, 
                    _httpClient)
                val response = httpStatement.execute()
                RepoFallbackHelper.storeResponse(db, response, 
                    _db.config.json)
            }catch(e: Exception) {
                Napier.e(e, "DoorLog") { "$_db: repoHttpRequestWithFallback: exception for $requestName" }
            }
        }
    }
    
    /**
     * This is the suspend form of checkTwoPermissionsLive, and it uses the same parameter names;
     * after the request, the TwoPermissions result is read locally.
     */
    override suspend fun checkTwoPermissions(accountPersonUid: Long, permission1: Long, permission2: Long): TwoPermissions {
        val requestName = "SystemPermissionDao/checkTwoPermissions"
        try {
            val requestBuilder = HttpRequestBuilder()
            RepoHttpHelper.setRepoUrl(requestBuilder, _db.config, 
                requestName)
            RepoHttpHelper.addRepoHeaders(requestBuilder, _db)
            requestBuilder.header("cache-control", "no-store")
            requestBuilder.parameter("accountPersonUid", 
                    _db.config.json.encodeToString(Long.serializer(), accountPersonUid))
            requestBuilder.parameter("firstPermission", 
                    _db.config.json.encodeToString(Long.serializer(), permission1))
            requestBuilder.parameter("secondPermission", 
                    _db.config.json.encodeToString(Long.serializer(), permission2))
            requestBuilder.method = HttpMethod.Get
            val httpStatement = HttpStatement(requestBuilder, 
                _httpClient)
            val response = httpStatement.execute()
            RepoFallbackHelper.storeResponse(db, response, 
                _db.config.json)
            
        }catch(e: Exception) {
            Napier.e(e, "DoorLog") { "$_db: repoHttpRequestWithFallback: exception for $requestName" }
        }
        
        return _dao.checkTwoPermissions(accountPersonUid, permission1, 
                permission2)
    }
    /**
     * The flow emits whatever the local query yields, including null when it finds no matching
     * info.
     */
    override fun personHasEditAndViewPermissionForPersonAsFlow(accountPersonUid: Long, personUid: Long): Flow<PersonPermissionInfo?> {
        return _flowHelper.withRemoteLoad(_dao.personHasEditAndViewPermissionForPersonAsFlow(accountPersonUid, 
                personUid)) {
            val requestName = "SystemPermissionDao/personHasEditAndViewPermissionForPersonAsFlow"
            try {
                val requestBuilder = HttpRequestBuilder()
                RepoHttpHelper.setRepoUrl(requestBuilder, _db.config, 
                    requestName)
                RepoHttpHelper.addRepoHeaders(requestBuilder, _db)
                requestBuilder.header("cache-control", "no-store")
                requestBuilder.parameter("accountPersonUid", 
                        _db.config.json.encodeToString(Long.serializer(), accountPersonUid))
                requestBuilder.parameter("personUid", 
                        _db.config.json.encodeToString(Long.serializer(), personUid))
                requestBuilder.method = HttpMethod.Get
                val httpStatement = HttpStatement(requestBuilder, 
                    _httpClient)
                val response = httpStatement.execute()
                RepoFallbackHelper.storeResponse(db, response, 
                    _db.config.json)
            }catch(e: Exception) {
                Napier.e(e, "DoorLog") { "$_db: repoHttpRequestWithFallback: exception for $requestName" }
            }
        }
    }
    

    /**
     * Local only, like the record lookups.
     */
    override fun findPermissionJoinLive(personUid: Long, permission: Long): Flow<PersonPermissionInfo> {
        return _dao.findPermissionJoinLive(personUid, permission)
    }
}
