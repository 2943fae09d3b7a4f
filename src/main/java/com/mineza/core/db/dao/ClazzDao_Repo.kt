/*
 * Implements the ClazzDao interface on top of a local ClazzDao and a remote server, choosing a
 * strategy for each query. Two lookups ask the server first and return its decoded answer, falling
 * back to the local DAO on any exception. Flow, paging and some suspend reads send a GET, pass the
 * response with the local database to handleReplicationResponse, and then answer from the local
 * DAO. Writes run the local DAO call inside doorLiteRepoInsertUpsertAsync wrappers keyed by the
 * table name "Clazz". Every remaining method delegates to the local DAO. Request parameters are
 * JSON-encoded with the shared endpoint.config.json.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.handleReplicationResponse
import com.mineza.door.DoorLiteEndpoint
import com.mineza.door.database.DoorLiteDatabase
import com.mineza.door.ext.doorLiteRepoInsertUpsertAsync
import com.mineza.door.ext.doorLiteRepoInsertUpsertAsyncBlocking
import com.mineza.door.flow.RepoHelper
import com.mineza.door.http.doorLiteRepoGetRequest
import com.mineza.door.http.doorLiteServer
import com.mineza.door.paging.RepoPagingSource
import com.mineza.lib.db.composites.ClazzAndDetailPermissions
import com.mineza.lib.db.composites.ClazzNameAndTerminology
import com.mineza.lib.db.composites.ClazzSummary
import com.mineza.lib.db.composites.EnrolmentSummary
import com.mineza.lib.db.entities.Clazz
import com.mineza.lib.db.entities.ClazzListItem
import com.mineza.lib.db.entities.ClazzPermissions
import com.mineza.lib.db.entities.ClazzWithDisplayDetails
import com.mineza.lib.db.entities.ClazzWithHolidayCalendar
import com.mineza.lib.db.entities.ClazzWithListDisplayDetails
import com.mineza.lib.db.entities.Location
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import androidx.paging.PagingSource
import kotlin.String
import kotlin.Long
import kotlin.collections.List

class ClazzDao_Repo(val db: DoorLiteDatabase, val endpoint: DoorLiteEndpoint, val dao: ClazzDao, val httpClient: HttpClient, _clientId: Long, _endpoint: String) : ClazzDao() {

    /**
     * Built from the same endpoint as every request here. The flow methods use it to pair a local
     * DAO flow with a lambda that performs the server pull.
     */
    private val repoHelper = RepoHelper(endpoint)

    /**
     * Local only. No server request is made, so the result reflects only rows already in the local
     * database.
     */
    override suspend fun findByUid(uid: Long): Clazz? {
        return dao.findByUid(uid)
    }

    /**
     * Server first. The response body is decoded straight into a nullable Clazz and returned
     * without passing through handleReplicationResponse. A network, HTTP or decode exception is
     * logged, and then the local DAO answers. A body of JSON null decodes to null and does not
     * trigger the fallback.
     */
    override suspend fun findByClazzCode(code: String): Clazz? = try {
        // Uses endpoint.config.httpClient, not the httpClient constructor field that the
        // replication methods use.
        endpoint.config.httpClient.get {
            doorLiteRepoGetRequest(endpoint.config, "ClazzDao/findByClazzCode")
            doorLiteServer(this, endpoint)
            header("cache-control", "no-store")
            // The value is JSON-encoded, so a code ABC is sent as the quoted string "ABC", quotes
            // included.
            parameter("code", endpoint.config.json.encodeToString(String.serializer(), code))
        }.bodyAsText().let {
            endpoint.config.json.decodeFromString(Clazz.serializer().nullable, it)
        }
    } catch(e: Exception) {
        Napier.e(e, tag = "DoorLog") { "$endpoint: repoHttpRequestWithFallback: exception for ClazzDao/findByClazzCode" }
        dao.findByClazzCode(code)
    }

    /**
     * The local insert runs as the block of doorLiteRepoInsertUpsertAsync, tagged with the table
     * name "Clazz". The wrapper's result is what the caller receives.
     */
    override suspend fun insertAsync(entity: Clazz): Long {
            return doorLiteRepoInsertUpsertAsync(endpoint, "Clazz") {
                dao.insertAsync(entity)
            }
        }

    /**
     * Non-suspend counterpart of insertAsync. It uses the blocking variant of the same wrapper, so
     * the calling thread waits for it to finish.
     */
    override fun insert(entity: Clazz): Long {
        return doorLiteRepoInsertUpsertAsyncBlocking(endpoint, "Clazz") {
            dao.insert(entity)
        }
    }

    /**
     * Updates share the insert/upsert wrapper and table tag. The Int comes back through the
     * wrapper rather than directly from dao.update.
     */
    override suspend fun update(entity: Clazz): Int {
        return doorLiteRepoInsertUpsertAsync(endpoint, "Clazz") {
            dao.update(entity)
        }
    }

    // Serves the local flow; the helper pulls updates from the server into the local database
    override fun findByUidAsFlow(uid: Long): Flow<Clazz?> {
        // The lambda logs and swallows every exception, so a failed pull never propagates out of
        // it. This differs from the paging source below, which rethrows.
        return repoHelper.repoHttpRequestWithFallback(dao.findByUidAsFlow(uid)) {
            try {
                val response = httpClient.get {
                    doorLiteRepoGetRequest(endpoint.config, "ClazzDao/findByUidAsFlow")
                    doorLiteServer(this, endpoint)
                    header("cache-control", "no-store")
                    parameter("uid", endpoint.config.json.encodeToString(Long.serializer(), uid))
                }
                // The response is not decoded into Clazz here. It goes to
                // handleReplicationResponse along with the local db and the shared Json.
                handleReplicationResponse(db, response, endpoint.config.json)
            } catch(e: Exception) {
                Napier.e(e, tag = "DoorLog") { "$endpoint: repoHttpRequestWithFallback: exception for ClazzDao/findByUidAsFlow" }
            }
        }
    }

    // Pulls server data into the local database, then always answers from the local DAO
    override suspend fun findByUidWithHolidayCalendarAsync(uid: Long): ClazzWithHolidayCalendar? {
        // The try covers both the request and the replication step. Any failure in either is only
        // logged, so the local query below still runs, for example when the device is offline.
        try {
            val response = httpClient.get {
                doorLiteRepoGetRequest(endpoint.config, "ClazzDao/findByUidWithHolidayCalendarAsync")
                doorLiteServer(this, endpoint)
                header("cache-control", "no-store")
                parameter("uid", endpoint.config.json.encodeToString(Long.serializer(), uid))
            }
            handleReplicationResponse(db, response, endpoint.config.json)
        }catch(e: Exception) {
            Napier.e(e, tag = "DoorLog") { "$endpoint: repoHttpRequestWithFallback: exception for ClazzDao/findByUidWithHolidayCalendarAsync" }
        }
        // Runs after the pull attempt, so it reads local rows after handleReplicationResponse has
        // finished or the failure has been logged.
        return dao.findByUidWithHolidayCalendarAsync(uid)
    }

    override fun clazzAndDetailPermissionsAsFlow (uid: Long, accountPersonUid: Long): Flow<ClazzAndDetailPermissions?>  {
        // Both ids are sent as JSON numbers. For example, uid 7 and accountPersonUid 3 become the
        // parameter values 7 and 3.
        return repoHelper.repoHttpRequestWithFallback(dao.clazzAndDetailPermissionsAsFlow(uid, accountPersonUid)) {
            try {
                val response = httpClient.get {
                    doorLiteRepoGetRequest(endpoint.config, "ClazzDao/clazzAndDetailPermissionsAsFlow")
                    doorLiteServer(this, endpoint)
                    header("cache-control", "no-store")
                    parameter("uid", endpoint.config.json.encodeToString(Long.serializer(), uid))
                    parameter("accountPersonUid", endpoint.config.json.encodeToString(Long.serializer(), accountPersonUid))
                }
                handleReplicationResponse(db, response, endpoint.config.json)
            } catch(e: Exception) {
                Napier.e(e, tag = "DoorLog") { "$endpoint: repoHttpRequestWithFallback: exception for ClazzDao/clazzAndDetailPermissionsAsFlow" }
            }
        }
    }

    override fun getClazzNameAndTerminologyAsFlow (uid: Long): Flow<ClazzNameAndTerminology?>  {
        // Same pull-then-local-flow pattern as findByUidAsFlow, with the single uid parameter.
        return repoHelper.repoHttpRequestWithFallback(dao.getClazzNameAndTerminologyAsFlow(uid)) {
            try {
                val response = httpClient.get {
                    doorLiteRepoGetRequest(endpoint.config, "ClazzDao/getClazzNameAndTerminologyAsFlow")
                    doorLiteServer(this, endpoint)
                    header("cache-control", "no-store")
                    parameter("uid", endpoint.config.json.encodeToString(Long.serializer(), uid))
                }
                handleReplicationResponse(db, response, endpoint.config.json)
            } catch(e: Exception) {
                Napier.e(e, tag = "DoorLog") { "$endpoint: repoHttpRequestWithFallback: exception for ClazzDao/getClazzNameAndTerminologyAsFlow" }
            }
        }
    }

    /**
     * Local only and non-suspending, so it makes no network call and runs on the caller's thread.
     */
    override fun findHolidayCalendarsByUid(uid: Long): List<ClazzWithHolidayCalendar> {
        return dao.findHolidayCalendarsByUid(uid)
    }

    // Paging source that pulls each page from the server before loading it locally; failures are rethrown
    override fun findClazzesWithPermission(searchQuery: String, accountPersonUid: Long, excludeMembersOfClazzUid: List<Long>, sortOrder: Int, excludeSelected: Int, selectedUids: Long, timestamp: Long): PagingSource<Int, ClazzWithListDisplayDetails> {
        // The name passed to RepoPagingSource is the same string as the request path below.
        return RepoPagingSource(endpoint, "ClazzDao/findClazzesWithPermission",
                dao.findClazzesWithPermission(searchQuery, accountPersonUid, excludeMembersOfClazzUid, sortOrder, excludeSelected, selectedUids, timestamp)) { _ ->
            try {
                val response = httpClient.get {
                    doorLiteRepoGetRequest(endpoint.config, "ClazzDao/findClazzesWithPermission")
                    doorLiteServer(this, endpoint)
                    header("cache-control", "no-store")
                    parameter("searchQuery", endpoint.config.json.encodeToString(String.serializer(), searchQuery))
                    parameter("accountPersonUid", endpoint.config.json.encodeToString(Long.serializer(), accountPersonUid))
                    // The list is encoded as a JSON array. For example, [4, 9] is sent as [4,9],
                    // and an empty list is sent as [].
                    parameter("excludeMembersOfClazzUid", endpoint.config.json.encodeToString(ListSerializer(Long.serializer()), excludeMembersOfClazzUid))
                    parameter("sortOrder", endpoint.config.json.encodeToString(Int.serializer(), sortOrder))
                    parameter("excludeSelected", endpoint.config.json.encodeToString(Int.serializer(), excludeSelected))
                    parameter("selectedUids", endpoint.config.json.encodeToString(Long.serializer(), selectedUids))
                    parameter("timestamp", endpoint.config.json.encodeToString(Long.serializer(), timestamp))
                }
                handleReplicationResponse(db, response, endpoint.config.json)
            } catch(e: Exception) {
                Napier.e(e, tag = "DoorLog") { "$endpoint: repoHttpRequestWithFallback: exception for ClazzDao/findClazzesWithPermission" }
                // The exception is rethrown after logging, unlike the flow and suspend variants,
                // so the failure reaches RepoPagingSource instead of being swallowed.
                throw e
            }
        }
    }

    override fun getTitleByUidAsFlow (uid: Long): Flow<String?>  {
        // Same pull-then-local-flow pattern. The Flow<String?> itself comes from the local DAO.
        return repoHelper.repoHttpRequestWithFallback(dao.getTitleByUidAsFlow(uid)) {
            try {
                val response = httpClient.get {
                    doorLiteRepoGetRequest(endpoint.config, "ClazzDao/getTitleByUidAsFlow")
                    doorLiteServer(this, endpoint)
                    header("cache-control", "no-store")
                    parameter("uid", endpoint.config.json.encodeToString(Long.serializer(), uid))
                }
                handleReplicationResponse(db, response, endpoint.config.json)
            } catch(e: Exception) {
                Napier.e(e, tag = "DoorLog") { "$endpoint: repoHttpRequestWithFallback: exception for ClazzDao/getTitleByUidAsFlow" }
            }
        }
    }

    override fun getClazzWithDisplayDetails (uid: Long, accountPersonUid: Long): Flow<ClazzWithDisplayDetails?>  {
        // Sends both uid and accountPersonUid, matching the two arguments of the local flow it is
        // paired with.
        return repoHelper.repoHttpRequestWithFallback(dao.getClazzWithDisplayDetails(uid, accountPersonUid)) {
            try {
                val response = httpClient.get {
                    doorLiteRepoGetRequest(endpoint.config, "ClazzDao/getClazzWithDisplayDetails")
                    doorLiteServer(this, endpoint)
                    header("cache-control", "no-store")
                    parameter("uid", endpoint.config.json.encodeToString(Long.serializer(), uid))
                    parameter("accountPersonUid", endpoint.config.json.encodeToString(Long.serializer(), accountPersonUid))
                }
                handleReplicationResponse(db, response, endpoint.config.json)
            } catch(e: Exception) {
                Napier.e(e, tag = "DoorLog") { "$endpoint: repoHttpRequestWithFallback: exception for ClazzDao/getClazzWithDisplayDetails" }
            }
        }
    }

    /**
     * Same server-first approach as findByClazzCode. The body is decoded as a nullable String and
     * returned directly. A JSON null body yields null without falling back, and only an exception
     * leads to the local DAO.
     */
    override suspend fun getClazzTimeZoneByClazzUidAsync(clazzUid: Long): String? = try {
        endpoint.config.httpClient.get {
            doorLiteRepoGetRequest(endpoint.config, "ClazzDao/getClazzTimeZoneByClazzUidAsync")
            doorLiteServer(this, endpoint)
            header("cache-control", "no-store")
            parameter("clazzUid", endpoint.config.json.encodeToString(Long.serializer(), clazzUid))
        }.bodyAsText().let {
            endpoint.config.json.decodeFromString(String.serializer().nullable, it)
        }
    } catch(e: Exception) {
        Napier.e(e, tag = "DoorLog") { "$endpoint: repoHttpRequestWithFallback: exception for ClazzDao/getClazzTimeZoneByClazzUidAsync" }
        dao.getClazzTimeZoneByClazzUidAsync(clazzUid)
    }

    // Pulls server data into the local database, then always answers from the local DAO
    override suspend fun getCoursesByName(names: List<String>): List<Clazz> {
        // The names are sent as one JSON array parameter. For example, Math and Art become
        // ["Math","Art"]. After the pull attempt, the local DAO answers whatever happened.
        try {
            val response = httpClient.get {
                doorLiteRepoGetRequest(endpoint.config, "ClazzDao/getCoursesByName")
                doorLiteServer(this, endpoint)
                header("cache-control", "no-store")
                parameter("names", endpoint.config.json.encodeToString(ListSerializer(String.serializer()), names))
            }
            handleReplicationResponse(db, response, endpoint.config.json)
        } catch(e: Exception) {
            Napier.e(e, tag = "DoorLog") { "$endpoint: repoHttpRequestWithFallback: exception for ClazzDao/getCoursesByName" }
        }
        return dao.getCoursesByName(names)
    }

    // Local only: these reads answer from rows already replicated into the local database.
    override suspend fun findByName(name: String): Clazz? = dao.findByName(name)

    /**
     * Local only, like the other delegations in this group. No request or replication step runs
     * before the query.
     */
    override suspend fun getAllByClazzUidSuspend(clazzUid: Long): Location? = dao.getAllByClazzUidSuspend(clazzUid)

    /**
     * Returns the local DAO's PagingSource directly rather than wrapping it in a RepoPagingSource,
     * so loading pages never contacts the server.
     */
    override fun getClazzListFactory(searchText: String, accountPersonUid: Long, sortedByFilter: List<Long>,
            showHiddenVal: Int, filter: Int, sortOrder: Long, currentTime: Long): PagingSource<Int, ClazzListItem> =
        dao.getClazzListFactory(searchText, accountPersonUid, sortedByFilter, showHiddenVal, filter, sortOrder, currentTime)

    override fun getEnrolmentsFlow(clazzUid: Long, personUid: Long): Flow<EnrolmentSummary?> =
        dao.getEnrolmentsFlow(clazzUid, personUid)

    override fun getClazzPermissionsFlow(clazzUid: Long, accountPersonUid: Long): Flow<ClazzPermissions> =
        dao.getClazzPermissionsFlow(clazzUid, accountPersonUid)

    /**
     * Non-suspending local read. The list element type is nullable, exactly as the DAO declares
     * it.
     */
    override fun getAllByClazzUid(clazzUid: Long): List<Location?> = dao.getAllByClazzUid(clazzUid)

    override fun getClazzSummaryFlow(clazzUid: Long): Flow<ClazzSummary?> = dao.getClazzSummaryFlow(clazzUid)

    /**
     * Declared non-null, so the String comes from the local DAO with no server fallback.
     */
    override suspend fun getClazzNameByUid(clazzUid: Long): String = dao.getClazzNameByUid(clazzUid)
}
