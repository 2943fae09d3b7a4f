/*
 * Repository wrapper over EnrolmentRequestDao. For reads it first asks the server for fresh rows,
 * passes the HTTP response together with the local db to RepoFallbackHelper.processHttpResponse,
 * and then answers from the local _dao. Writes go through
 * RepoFallbackHelper.repoHttpRequestWithFallback, with the local DAO call as the block. Each read
 * builds its GET request the same way: the repo URL and shared setup from RepoHttpHelper, a
 * no-store cache header, and each argument JSON-encoded as a query parameter.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.door.Database
import com.mineza.door.db.LocalDatabase
import com.mineza.door.flow.FlowHelper
import com.mineza.door.http.RepoHttpHelper
import com.mineza.door.paging.DoorPagingSource
import com.mineza.door.repository.RepoFallbackHelper
import com.mineza.model.db.composites.EnrolmentRequestAndContext
import com.mineza.model.db.composites.PendingEnrolmentDetails
import com.mineza.model.db.entities.EnrolmentRequest
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.builtins.serializer

/**
 * repo supplies the URL config and JSON settings, db receives processed responses, and _dao runs
 * the actual local queries.
 */
class EnrolmentRequestDao_Repo(
    val db: LocalDatabase,
    val repo: Database,
    val _dao: EnrolmentRequestDao,
    val _httpClient: HttpClient,
    _endpoint: Long,
    _auth: String,
) : EnrolmentRequestDao() {

    /**
     * Built once from repo and reused by findRequestsForUserAsFlow.
     */
    private val _flowHelper: FlowHelper = FlowHelper(repo)

    /**
     * Passes the local insert as the block, with the string "EnrolmentRequest"; no HTTP request is
     * built in this method.
     */
    override suspend fun insertRequests(request: EnrolmentRequest)  {
        RepoFallbackHelper.repoHttpRequestWithFallback(repo, "EnrolmentRequest",
            block = { _dao.insertRequests(request) },)
    }

    // Pulls the latest data from the server into the local database, then answers from the local database
    override suspend fun hasPendingRequests(personUid: Long, clazzUid: Long): Boolean  {
        try {
            val _result = HttpRequestBuilder()
            RepoHttpHelper.setRepoUrl(_result, repo.config(), "EnrolmentRequestDao/hasPendingRequests")
            RepoHttpHelper.setupHttpRequest(_result, repo)
            _result.header("cache-control", "no-store")
            // Arguments are JSON-encoded with repo's Json, so personUid 42 is sent as 42, while a
            // String argument is sent with its quotes.
            _result.parameter("personUid", repo.config().json().encodeToString(Long.serializer(), personUid))
            _result.parameter("clazzUid", repo.config().json().encodeToString(Long.serializer(), clazzUid))
            _result.method = HttpMethod.Get
            val _httpResponse = HttpStatement(_result, _httpClient).execute()
            RepoFallbackHelper.processHttpResponse(db, _httpResponse, repo.config().json())
        }catch(_microServiceException: Exception) {
            Napier.d(_microServiceException, "DoorLog",
                HasPendingRequestsLogMessage(repo, "EnrolmentRequestDao/hasPendingRequests"))
        }

        return _dao.hasPendingRequests(personUid, clazzUid)
    }

    /**
     * The returned flow comes from the local DAO query. The block handed to replicateFlow does the
     * server fetch, and its failures are logged and dropped inside the block.
     */
    override fun findRequestsForUserAsFlow(personUid: Long, status: Int): Flow<List<EnrolmentRequestAndContext>>  =_flowHelper.replicateFlow(_dao.findRequestsForUserAsFlow(personUid, status)) {
        try {
            val _result = HttpRequestBuilder()
            RepoHttpHelper.setRepoUrl(_result, repo.config(), "EnrolmentRequestDao/findRequestsForUserAsFlow")
            RepoHttpHelper.setupHttpRequest(_result, repo)
            _result.header("cache-control", "no-store")
            _result.parameter("personUid", repo.config().json().encodeToString(Long.serializer(), personUid))
            _result.parameter("status", repo.config().json().encodeToString(Int.serializer(), status))
            _result.method = HttpMethod.Get
            val _httpResponse = HttpStatement(_result, _httpClient).execute()
            RepoFallbackHelper.processHttpResponse(db, _httpResponse, repo.config().json())
        }catch(_microServiceException: Exception) {
            Napier.d(_microServiceException, "DoorLog",
                FindRequestsForUserAsFlowLogMessage(repo, "EnrolmentRequestDao/findRequestsForUserAsFlow"))
        }
    }

    /**
     * Same pattern as insertRequests: the local replacement runs as the block of
     * repoHttpRequestWithFallback.
     */
    override suspend fun replaceRequestsForUser(
        clazzUid: Long,
        personUid: Int,
        timesEnrolled: Long,
    )  {
        RepoFallbackHelper.repoHttpRequestWithFallback(repo, "EnrolmentRequest",
            block = { _dao.replaceRequestsForUser(clazzUid, personUid, timesEnrolled) },)
    }

    override fun findPendingEnrolmentsForCourse(
        clazzUid: Long,
        status: Boolean,
        statusQueryType: Int,
        sortOrder: String,
        timesEnrolled: Int,
    ): PagingSource<Int, PendingEnrolmentDetails> {
        // Wraps the local paging source in a DoorPagingSource named by the endpoint path; the
        // trailing block, which receives paging parameters, does the server fetch.
        return DoorPagingSource(repo, "EnrolmentRequestDao/findPendingEnrolmentsForCourse",
            _dao.findPendingEnrolmentsForCourse(clazzUid, status, statusQueryType, sortOrder, timesEnrolled)) { _pagingParams ->
            try {
                val _result = HttpRequestBuilder()
                RepoHttpHelper.setRepoUrl(_result, repo.config(), "EnrolmentRequestDao/findPendingEnrolmentsForCourse")
                RepoHttpHelper.setupHttpRequest(_result, repo)
                _result.header("cache-control", "no-store")
                _result.parameter("clazzUid", repo.config().json().encodeToString(Long.serializer(), clazzUid))
                _result.parameter("status", repo.config().json().encodeToString(Boolean.serializer(), status))
                _result.parameter("statusQueryType", repo.config().json().encodeToString(Int.serializer(), statusQueryType))
                // sortOrder is JSON-encoded as well, so a value like name is sent as "name",
                // quotes included.
                _result.parameter("sortOrder", repo.config().json().encodeToString(String.serializer(), sortOrder))
                _result.parameter("timesEnrolled", repo.config().json().encodeToString(Int.serializer(), timesEnrolled))
                _result.method = HttpMethod.Get
                val _httpResponse = HttpStatement(_result, _httpClient).execute()
                RepoFallbackHelper.processHttpResponse(db, _httpResponse, repo.config().json())
            }catch(_microServiceException: Exception) {
                Napier.d(_microServiceException, "DoorLog",
                    FindPendingEnrolmentsForCourseLogMessage(repo, "EnrolmentRequestDao/findPendingEnrolmentsForCourse"))
                // Unlike the other reads, this one rethrows the exception after logging, so a
                // failed fetch reaches DoorPagingSource instead of being hidden.
                throw _microServiceException
            }
        }
    }

}
