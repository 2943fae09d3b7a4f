/*
 * Serves class enrolment queries and writes by delegating to a local DAO, and fetches some results
 * from a server first. Several lookups first send an HTTP GET to a path named after the method,
 * then write the response into the local database. They then return what the local DAO reads, so
 * callers always get local data. Writes run the local DAO call inside a change monitor keyed on
 * "ClazzEnrolment". The paged member pairs a local paging source with a remote fetch callback.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.withRepoChangeMonitorAsync
import com.mineza.door.ext.withRepoChangeMonitor
import com.mineza.door.ext.replicateHttpResponse
import com.mineza.door.ext.replicateHttpRequestOrThrow
import com.mineza.door.ext.replicateHttpRequestCatchAndLog
import com.mineza.door.Database
import com.mineza.door.http.doorNodeIdHeader
import com.mineza.door.http.setRepoUrl
import com.mineza.door.paging.DoorPagingSource
import com.mineza.door.room.RoomDatabase
import com.mineza.lib.db.composites.ClazzEnrolmentWithDetails
import com.mineza.lib.db.composites.EnrolmentSummary
import com.mineza.lib.db.composites.PersonWithEnrolmentDetails
import com.mineza.lib.db.entities.ClazzEnrolment
import com.mineza.lib.db.entities.ClazzEnrolmentWithLeavingReason
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

/**
 * localDb receives the replicated server responses, while database supplies the JSON config, the
 * repo URL and the node id header used in every request.
 */
class ClazzEnrolmentDao_Repo(val localDb: RoomDatabase,
    val database: Database,
    val localDao: ClazzEnrolmentDao,val httpClient: HttpClient,
    clientId: Long, baseHost: String) : ClazzEnrolmentDao() {


    /**
     * No server request is made here, so the flow emits only rows already in the local database.
     */
    override  fun findEnrolmentsFlow(clazzUid: Long, accountPersonUid: Long): Flow<List<ClazzEnrolmentWithLeavingReason>>{
        return localDao.findEnrolmentsFlow(clazzUid, accountPersonUid)
    }

    override suspend fun findEnrolmentWithLeavingReason(enrolmentUid: Long): ClazzEnrolmentWithLeavingReason?  {
        val repoPath = "ClazzEnrolmentDao/findEnrolmentWithLeavingReason"
        // Pull from the server into the local database; a failure is only logged and the local copy is returned
        database.replicateHttpRequestCatchAndLog(repoPath) {
            val response = httpClient.get {
                setRepoUrl(database.config, repoPath)
                doorNodeIdHeader(database)
                // Asks HTTP caches not to store the response, so each call reaches the server.
                header("cache-control", "no-store")
                // Every parameter is JSON-encoded before sending, so an enrolmentUid of 42 goes
                // out as the text 42.
                parameter("enrolmentUid", database.config.json.encodeToString(Long.serializer(), enrolmentUid))
            }
            // Replication must finish before the local read below, so that the read sees rows just
            // received from the server.
            localDb.replicateHttpResponse(response, database.config.json)
        }
        return localDao.findEnrolmentWithLeavingReason(enrolmentUid)
    }

    override suspend fun updateEnrolment(enrolment: ClazzEnrolment): Int  {
        // The local update runs inside the change monitor for "ClazzEnrolment", and its Int result
        // is returned unchanged.
        return database.withRepoChangeMonitorAsync("ClazzEnrolment") { localDao.updateEnrolment(enrolment) }
    }

    override suspend fun insertEnrolment(enrolment: ClazzEnrolment): Long  {
        // Same wrapping as updateEnrolment, returning the Long that the local insert produces.
        return database.withRepoChangeMonitorAsync("ClazzEnrolment") { localDao.insertEnrolment(enrolment) }
    }

  /**
   * Like findEnrolmentsFlow, this reads local data only and sends nothing to the server.
   */
  override  fun findEnrolmentSummariesFlow(clazzUid: Long, accountPersonUid: Long): Flow<List<EnrolmentSummary>>{
        return localDao.findEnrolmentSummariesFlow(clazzUid, accountPersonUid)
    }

  override suspend fun findEnrolmentByClazzAndPerson(clazzUid: Long,
        personUid: Long): ClazzEnrolmentWithDetails?  {
        // Unlike findEnrolmentWithLeavingReason, this lookup does not contact the server first.
        return localDao.findEnrolmentByClazzAndPerson(clazzUid, personUid)
    }

  override suspend fun getAllEnrolmentsAtTimeByClazzAndPerson( clazzUid: Long,
        accountPersonUid: Long, time: Long): List<ClazzEnrolment>  {
        val repoPath = "ClazzEnrolmentDao/getAllEnrolmentsAtTimeByClazzAndPerson"
        // Pull from the server into the local database; a failure is only logged and the local copy is returned
        database.replicateHttpRequestCatchAndLog(repoPath) {
            val response = httpClient.get {
                setRepoUrl(database.config, repoPath)
                doorNodeIdHeader(database)
                header("cache-control", "no-store")
                parameter("clazzUid", database.config.json.encodeToString(Long.serializer(), clazzUid))
                parameter("accountPersonUid", database.config.json.encodeToString(Long.serializer(), accountPersonUid))
                parameter("time", database.config.json.encodeToString(Long.serializer(), time))
            }
            localDb.replicateHttpResponse(response, database.config.json)
        }
        return localDao.getAllEnrolmentsAtTimeByClazzAndPerson(clazzUid, accountPersonUid, time)
    }

  override  fun findByClazzUidAndRole( clazzUid: Long, roleId: Int,
        sortOrder: Int, name: String?, inactive: Int, role: Long,
        timestamp: Long, accountPersonUid: Long): androidx.paging.PagingSource<Int, PersonWithEnrolmentDetails>{
        // The local DAO's paging source supplies the pages, and the lambda is the remote fetch
        // handed to DoorPagingSource; its argument is ignored, so every fetch sends the same
        // parameters.
        return DoorPagingSource(database,"ClazzEnrolmentDao/findByClazzUidAndRole", localDao.findByClazzUidAndRole(clazzUid, roleId, sortOrder, name, inactive, role, timestamp, accountPersonUid)) { _ ->
            val repoPath = "ClazzEnrolmentDao/findByClazzUidAndRole"
            // Here a failed request is thrown out of the lambda, unlike the other methods, which
            // catch and log it.
            database.replicateHttpRequestOrThrow(repoPath) {
                val response = httpClient.get {
                    setRepoUrl(database.config, repoPath)
                    doorNodeIdHeader(database)
                    header("cache-control", "no-store")
                    parameter("clazzUid", database.config.json.encodeToString(Long.serializer(), clazzUid))
                    parameter("roleId", database.config.json.encodeToString(Int.serializer(), roleId))
                    parameter("sortOrder", database.config.json.encodeToString(Int.serializer(), sortOrder))
                    // A null name is sent as the JSON literal null, while a name Ann is sent with
                    // its quotes as "Ann".
                    parameter("name", database.config.json.encodeToString(String.serializer().nullable, name))
                    parameter("inactive", database.config.json.encodeToString(Int.serializer(), inactive))
                    parameter("role", database.config.json.encodeToString(Long.serializer(), role))
                    parameter("timestamp", database.config.json.encodeToString(Long.serializer(), timestamp))
                    parameter("accountPersonUid", database.config.json.encodeToString(Long.serializer(), accountPersonUid))
                }
                localDb.replicateHttpResponse(response, database.config.json)
            }
        }
    }
    /**
     * Non-suspending variant of insertEnrolment that uses the blocking change monitor around the
     * blocking local insert.
     */
    override fun insertEnrolmentBlocking(enrolment: ClazzEnrolment): Long  {
        return database.withRepoChangeMonitor("ClazzEnrolment") { localDao.insertEnrolmentBlocking(enrolment) }
    }


}
