/*
 * Serves the CourseGroupSet DAO through a remote endpoint, with the local DAO still supplying the
 * answers. Reads first send a GET for the same query path, copy the response into the local
 * database with replicateHttpResponse, and then read from localDao. The flow skips the server
 * entirely. Writes run on localDao inside a change monitor named after the CourseGroupSet table.
 */
package com.mineza.core.db.dao

import com.mineza.door.replication.withRepoChangeMonitorAsync
import com.mineza.door.replication.withRepoChangeMonitor
import com.mineza.door.replication.replicateHttpResponse
import com.mineza.door.http.setRepoUrl
import io.github.aakira.napier.Napier
import androidx.paging.PagingSource
import com.mineza.door.Endpoint
import com.mineza.door.db.Database
import com.mineza.door.http.setRepoHeaders
import com.mineza.door.paging.DoorPagingSource
import com.mineza.shared.db.entities.CourseGroupSet
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.builtins.serializer

public class CourseGroupSetDao_Repo(
    public val db: Database,
    public val endpoint: Endpoint,
    public val localDao: CourseGroupSetDao,
    public val httpClient: HttpClient,
    clientId: Long,
    master: String
) : CourseGroupSetDao() {

  override fun findAllCourseGroupSetForClazz(
    clazzUid: Long,
    searchText: String,
    sortOrderOption: Int,
  ): PagingSource<Int, CourseGroupSet> =
      DoorPagingSource(endpoint, "CourseGroupSetDao/findAllCourseGroupSetForClazz",
      localDao.findAllCourseGroupSetForClazz(clazzUid, searchText, sortOrderOption)) { _ ->
    val repoPath = "CourseGroupSetDao/findAllCourseGroupSetForClazz"
    // Failures are logged and then passed on to the paging source
    try {
      val response = httpClient.get {
        setRepoUrl(endpoint.config, repoPath)
        setRepoHeaders(endpoint)
        // no-store asks HTTP caches not to keep the response, so each load reaches the server.
        header("cache-control", "no-store")
        // Each parameter is JSON-encoded with the endpoint's serializer, so clazzUid 42 is sent as
        // 42 and searchText abc as "abc" with its quotes.
        parameter("clazzUid",
            endpoint.config.json.encodeToString(Long.serializer(), clazzUid))
        parameter("searchText",
            endpoint.config.json.encodeToString(String.serializer(), searchText))
        parameter("sortOrderOption",
            endpoint.config.json.encodeToString(Int.serializer(), sortOrderOption))
      }
      db.replicateHttpResponse(response, endpoint.config.json)
    } catch (e: Exception) {
      Napier.e(e, "DoorLog") {
        "$endpoint: repoHttpRequestWithFallback: exception for $repoPath"
      }
      throw e
    }
  }

  override suspend fun findByUidAsync(uid: Long): CourseGroupSet? {
    val repoPath = "CourseGroupSetDao/findByUidAsync"
    // A failed request is only logged; the local copy is returned either way
    try {
      val response = httpClient.get {
        setRepoUrl(endpoint.config, "CourseGroupSetDao/findByUidAsync")
        setRepoHeaders(endpoint)
        header("cache-control", "no-store")
        parameter("uid",
            endpoint.config.json.encodeToString(Long.serializer(), uid))
      }
      // Replicating the response stores the fetched rows locally, which lets the closing localDao
      // call see them.
      db.replicateHttpResponse(response, endpoint.config.json)
    } catch (e: Exception) {
      Napier.e(e, "DoorLog") {
        "$endpoint: repoHttpRequestWithFallback: exception for $repoPath"
      }
    }
    return localDao.findByUidAsync(uid)
  }

  override fun findByUidAsFlow(uid: Long): Flow<CourseGroupSet?> = localDao.findByUidAsFlow(uid)

  override suspend fun update(entity: CourseGroupSet) {
    // The change monitor is keyed by table name and wraps the local write; nothing is sent to the
    // server directly here.
    endpoint.withRepoChangeMonitorAsync("CourseGroupSet") {
      localDao.update(entity)
    }
  }

  override suspend fun insertAsync(entity: CourseGroupSet): Long =
      endpoint.withRepoChangeMonitorAsync("CourseGroupSet") {
    localDao.insertAsync(entity)
  }

  /**
   * The blocking insert uses the non-suspending monitor and returns the id given by localDao.
   */
  override fun insert(entity: CourseGroupSet): Long =
      endpoint.withRepoChangeMonitor("CourseGroupSet") {
    localDao.insert(entity)
  }
}
