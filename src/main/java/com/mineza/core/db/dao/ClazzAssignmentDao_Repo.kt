/*
 * Wraps a local ClazzAssignmentDao so that some reads first pull matching rows from a remote
 * server, and writes are run under a change monitor. Each remote read builds a GET request to
 * "ClazzAssignmentDao/<method>" with repo headers and JSON-encoded parameters, then hands the
 * response to handleReplicationResponse, which writes it into localDb. No method returns the
 * response body; results come from delegate's queries or flows. Flow reads pass the delegate flow
 * and the request block to FlowHelper, and the paged read passes them to DoorPagingSource. Suspend
 * reads send the request before querying delegate, and writes call delegate inside
 * withRepoChangeMonitor or withRepoChangeMonitorAsync, tagged with the ClazzAssignment table name.
 */
package com.mineza.core.db.dao

import com.mineza.lib.db.entities.AssignmentSummary
import com.mineza.lib.db.entities.Permission
import io.github.aakira.napier.Napier
import com.mineza.door.DoorDatabaseRepository
import com.mineza.door.db.DoorDatabase
import com.mineza.door.flow.FlowHelper
import com.mineza.door.http.addRepoHeaders
import com.mineza.door.http.setRepoUrl
import com.mineza.door.paging.DoorPagingSource
import com.mineza.door.replication.handleReplicationResponse
import com.mineza.door.replication.withRepoChangeMonitor
import com.mineza.door.replication.withRepoChangeMonitorAsync
import com.mineza.lib.db.composites.PersonWithSubmitterUid
import com.mineza.lib.db.entities.AssignmentCourseBlockWithSubmitterUid
import com.mineza.lib.db.entities.ClazzAssignment
import com.mineza.lib.db.entities.ClazzAssignmentSummary
import com.mineza.lib.db.entities.ClazzAssignmentWithCourseBlock
import com.mineza.lib.db.entities.SubmitterInfo
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.builtins.serializer
import androidx.paging.PagingSource

/**
 * localDb receives replicated rows, endpoint supplies the config (URL and Json) and request
 * headers, delegate answers every query, and httpClient sends the requests.
 */
class ClazzAssignmentDao_Repo(val localDb: DoorDatabase,
                              val endpoint: DoorDatabaseRepository,
                              val delegate: ClazzAssignmentDao,
                              val httpClient: HttpClient,
                              uid: Long,
                              name: String): ClazzAssignmentDao() {

    /**
     * One FlowHelper bound to endpoint is shared by both flow-returning methods that contact the
     * server.
     */
    private val requestHelper = FlowHelper(endpoint)

    /**
     * Returns the flow built by makeFlow from delegate's flow for this assignment. The block
     * fetches the same row from the server into localDb, and any exception in it is only logged,
     * so a failed request is not raised out of the block.
     */
    override fun findByUidAndClazzUidAsFlow(uid: Long, clazzUid: Long): Flow<ClazzAssignment?> {
        return requestHelper.makeFlow(delegate.findByUidAndClazzUidAsFlow(uid, clazzUid)) {
            val repoPath = "ClazzAssignmentDao/findByUidAndClazzUidAsFlow"
            try {
                val builder = HttpRequestBuilder()
                setRepoUrl(builder, endpoint.config, repoPath)
                addRepoHeaders(builder, endpoint)
                // no-store asks HTTP caches not to keep the response, so a cached copy cannot
                // stand in for fresh server rows.
                builder.header("cache-control", "no-store")
                // Parameters are JSON-encoded. A Long such as 42 becomes the text 42, the same as
                // plain toString would give.
                builder.parameter("uid", endpoint.config.json.encodeToString(Long.serializer(), uid))
                builder.parameter("clazzUid", endpoint.config.json.encodeToString(Long.serializer(), clazzUid))
                builder.method = HttpMethod.Get
                val response = HttpStatement(builder, httpClient).execute()
                // The response is applied to localDb rather than returned. Callers see the new
                // data through the delegate flow.
                handleReplicationResponse(localDb, response, endpoint.config.json)
            } catch (e: Exception) {
                Napier.e(e, "DoorLog") { "${endpoint}: repoHttpRequestWithFallback: exception for $repoPath" }
            }
        }
    }

    /**
     * Local only: no request is made, so the summaries reflect only what has already been
     * replicated into localDb.
     */
    override fun findByClazzAsFlow(clazzUid: Long, accountPersonUid: Long, date: Long, searchText: String): Flow<ClazzAssignmentSummary> {
        return delegate.findByClazzAsFlow(clazzUid, accountPersonUid, date, searchText)
    }

    /**
     * Follows the same pattern as findByUidAndClazzUidAsFlow, with all three query arguments
     * forwarded to the server under their own names.
     */
    override fun findAssignmentCourseBlockAndSubmitterUidAsFlow(assignmentUid: Long, accountPersonUid: Long, clazzUid: Long): Flow<AssignmentCourseBlockWithSubmitterUid> {
        return requestHelper.makeFlow(delegate.findAssignmentCourseBlockAndSubmitterUidAsFlow(assignmentUid, accountPersonUid, clazzUid)) {
            val repoPath = "ClazzAssignmentDao/findAssignmentCourseBlockAndSubmitterUidAsFlow"
            try {
                val builder = HttpRequestBuilder()
                setRepoUrl(builder, endpoint.config, repoPath)
                addRepoHeaders(builder, endpoint)
                builder.header("cache-control", "no-store")
                builder.parameter("assignmentUid", endpoint.config.json.encodeToString(Long.serializer(), assignmentUid))
                builder.parameter("accountPersonUid", endpoint.config.json.encodeToString(Long.serializer(), accountPersonUid))
                builder.parameter("clazzUid", endpoint.config.json.encodeToString(Long.serializer(), clazzUid))
                builder.method = HttpMethod.Get
                val response = HttpStatement(builder, httpClient).execute()
                handleReplicationResponse(localDb, response, endpoint.config.json)
            } catch (e: Exception) {
                Napier.e(e, "DoorLog") { "${endpoint}: repoHttpRequestWithFallback: exception for $repoPath" }
            }
        }
    }

    /**
     * Paged read. DoorPagingSource gets the endpoint, the repo path, the delegate's PagingSource
     * and a block that fetches from the server into localDb.
     */
    override fun getAssignmentSubmitterSummaryListForAssignment(assignmentUid: Long, missingPersonsLimit: Long, accountPersonUid: Long, searchQuery: String, sortOrder: String, clazzMemberRole: Int): PagingSource<Int, SubmitterInfo> {
        return DoorPagingSource(endpoint, "ClazzAssignmentDao/getAssignmentSubmitterSummaryListForAssignment",
                delegate.getAssignmentSubmitterSummaryListForAssignment(assignmentUid, missingPersonsLimit, accountPersonUid, searchQuery, sortOrder, clazzMemberRole)
        ) {
            val repoPath = "ClazzAssignmentDao/getAssignmentSubmitterSummaryListForAssignment"
            // Unlike the other requests, a failure here is logged and then rethrown
            try {
                val builder = HttpRequestBuilder()
                setRepoUrl(builder, endpoint.config, repoPath)
                addRepoHeaders(builder, endpoint)
                builder.header("cache-control", "no-store")
                builder.parameter("assignmentUid", endpoint.config.json.encodeToString(Long.serializer(), assignmentUid))
                builder.parameter("missingPersonsLimit", endpoint.config.json.encodeToString(Long.serializer(), missingPersonsLimit))
                builder.parameter("accountPersonUid", endpoint.config.json.encodeToString(Long.serializer(), accountPersonUid))
                // String parameters are JSON-encoded with quotes. searchQuery ab is sent as "ab"
                // with the quotes, and an empty searchQuery is sent as two quote characters rather
                // than an empty value.
                builder.parameter("searchQuery", endpoint.config.json.encodeToString(String.serializer(), searchQuery))
                builder.parameter("sortOrder", endpoint.config.json.encodeToString(String.serializer(), sortOrder))
                // clazzMemberRole is an Int, so it uses Int.serializer. A role of 1000 is sent as
                // the text 1000.
                builder.parameter("clazzMemberRole", endpoint.config.json.encodeToString(Int.serializer(), clazzMemberRole))
                builder.method = HttpMethod.Get
                val response = HttpStatement(builder, httpClient).execute()
                handleReplicationResponse(localDb, response, endpoint.config.json)
            } catch (e: Exception) {
                Napier.e(e, "DoorLog") { "${endpoint}: repoHttpRequestWithFallback: exception for $repoPath" }
                // Rethrowing passes the failure on to whatever runs this block inside
                // DoorPagingSource; the catch only adds the log line.
                throw e
            }
        }
    }

    /**
     * Local only, with no server request, so submitters not yet replicated are missing from the
     * returned list.
     */
    override suspend fun getSubmitterUids(clazzUid: Long, assignmentUid: Long, accountPersonUid: Long): List<Long>  {
        return delegate.getSubmitterUids(clazzUid, assignmentUid, accountPersonUid)
        }

    override suspend fun getSubmitterUidsAndNameByClazzOrGroupSetUid(clazzUid: Long, groupSetUid: Long, date: Long, groupStr: String): List<PersonWithSubmitterUid>  {
        val repo = endpoint
        val repoPath = "ClazzAssignmentDao/getSubmitterUidsAndNameByClazzOrGroupSetUid"
        // Pull from the server first; on failure log it and answer from the local database
        try {
            val builder = HttpRequestBuilder()
            setRepoUrl(builder, endpoint.config, "ClazzAssignmentDao/getSubmitterUidsAndNameByClazzOrGroupSetUid")
            addRepoHeaders(builder, endpoint)
            builder.header("cache-control", "no-store")
            builder.parameter("clazzUid", endpoint.config.json.encodeToString(Long.serializer(), clazzUid))
            builder.parameter("groupSetUid", endpoint.config.json.encodeToString(Long.serializer(), groupSetUid))
            builder.parameter("date", endpoint.config.json.encodeToString(Long.serializer(), date))
            builder.parameter("groupStr", endpoint.config.json.encodeToString(String.serializer(), groupStr))
            builder.method = HttpMethod.Get
            // execute() suspends until the response arrives. A network error and a failure inside
            // handleReplicationResponse both end up in the catch below.
            val response = HttpStatement(builder, httpClient).execute()
            handleReplicationResponse(localDb, response, endpoint.config.json)
        } catch (e: Exception) {
            Napier.e(e, "DoorLog") { "${repo}: repoHttpRequestWithFallback: exception for $repoPath" }
        }
        // Runs whether the request succeeded or not. On success, the result already includes any
        // rows the server just wrote into localDb.
        return delegate.getSubmitterUidsAndNameByClazzOrGroupSetUid(clazzUid, groupSetUid, date, groupStr)
        }

    /**
     * Returns a single submitter uid from delegate. The server call only refreshes the rows that
     * delegate's query reads.
     */
    override suspend fun getSubmitterUid(assignmentUid: Long, clazzUid: Long, accountPersonUid: Long): Long  {
        val repo = endpoint
        val repoPath = "ClazzAssignmentDao/getSubmitterUid"
        // Pull from the server first; on failure log it and answer from the local database
        try {
            val builder = HttpRequestBuilder()
            setRepoUrl(builder, endpoint.config, "ClazzAssignmentDao/getSubmitterUid")
            addRepoHeaders(builder, endpoint)
            builder.header("cache-control", "no-store")
            builder.parameter("assignmentUid", endpoint.config.json.encodeToString(Long.serializer(), assignmentUid))
            builder.parameter("clazzUid", endpoint.config.json.encodeToString(Long.serializer(), clazzUid))
            builder.parameter("accountPersonUid", endpoint.config.json.encodeToString(Long.serializer(), accountPersonUid))
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, httpClient).execute()
            handleReplicationResponse(localDb, response, endpoint.config.json)
        } catch (e: Exception) {
            Napier.e(e, "DoorLog") { "${repo}: repoHttpRequestWithFallback: exception for $repoPath" }
        }
        // Runs after the request attempt, so a server or network failure still yields the locally
        // stored answer.
        return delegate.getSubmitterUid(assignmentUid, clazzUid, accountPersonUid)
        }

    /**
     * Returns null when delegate finds no assignment with this uid, even after the server has been
     * asked.
     */
    override suspend fun findByUidWithBlockAsync(clazzAssignmentUid: Long): ClazzAssignmentWithCourseBlock?  {
        val repo = endpoint
        val repoPath = "ClazzAssignmentDao/findByUidWithBlockAsync"
        // Pull from the server first; on failure log it and answer from the local database
        try {
            val builder = HttpRequestBuilder()
            setRepoUrl(builder, endpoint.config, "ClazzAssignmentDao/findByUidWithBlockAsync")
            addRepoHeaders(builder, endpoint)
            builder.header("cache-control", "no-store")
            // The argument is sent under the parameter name uid, not clazzAssignmentUid.
            builder.parameter("uid", endpoint.config.json.encodeToString(Long.serializer(), clazzAssignmentUid))
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, httpClient).execute()
            handleReplicationResponse(localDb, response, endpoint.config.json)
        } catch (e: Exception) {
            Napier.e(e, "DoorLog") { "${repo}: repoHttpRequestWithFallback: exception for $repoPath" }
        }
        return delegate.findByUidWithBlockAsync(clazzAssignmentUid)
        }

    /**
     * Writes never call the server directly. withRepoChangeMonitorAsync wraps the delegate call
     * and is given the ClazzAssignment table name for the change it records.
     */
    override suspend fun replaceAssignments(list: List<ClazzAssignment>) {
        withRepoChangeMonitorAsync(endpoint, "ClazzAssignment") {
            delegate.replaceAssignments(list)
        }
    }

    /**
     * Every uid in uidList is updated by one delegate call inside a single change monitor, not one
     * monitor per row.
     */
    override suspend fun updateAssignmentStatus(uidList: List<Long>, status: Boolean,
            changeTime: Long) {
        withRepoChangeMonitorAsync(endpoint, "ClazzAssignment") {
            delegate.updateAssignmentStatus(uidList, status, changeTime)
        }
    }

    override suspend fun insertAsync(entity: ClazzAssignment): Long {
        // The uid returned by delegate.insertAsync comes back out as the value of
        // withRepoChangeMonitorAsync.
        return withRepoChangeMonitorAsync(endpoint, "ClazzAssignment") {
            delegate.insertAsync(entity)
        }
    }


    /**
     * Blocking counterpart of insertAsync; it uses the non-suspending monitor, so it must not
     * be called where blocking is not allowed.
     */
    override fun insert(entity: ClazzAssignment): Long {
        return withRepoChangeMonitor(endpoint, "ClazzAssignment") {
            delegate.insert(entity)
        }
    }

    /**
     * Local only: the permissions come from rows already replicated into localDb.
     */
    override fun getAssignmentPermissionsFlow(clazzUid: Long, accountPersonUid: Long, assignmentUid: Long,
            courseTerminologyLabel: String): Flow<Permission> {
        return delegate.getAssignmentPermissionsFlow(clazzUid, accountPersonUid, assignmentUid, courseTerminologyLabel)
    }

    /**
     * Local only, like getAssignmentPermissionsFlow and getAssignmentSummaryFlow; no request is
     * sent for this flow.
     */
    override fun getAssignmentFlow(assignmentUid: Long, accountPersonUid: Long): Flow<ClazzAssignment> {
        return delegate.getAssignmentFlow(assignmentUid, accountPersonUid)
    }

    override fun getAssignmentSummaryFlow(assignmentUid: Long, accountPersonUid: Long, clazzUid: Long): Flow<AssignmentSummary> {
        return delegate.getAssignmentSummaryFlow(assignmentUid, accountPersonUid, clazzUid)
    }
}
