/*
 * Wraps a local CourseTerminologyDao so that writes pass through a repository change monitor and
 * most reads first try to pull rows from a remote server into the local database. Each insert
 * variant delegates to _dao inside withRepoChangeMonitor or its async form, tagged with the
 * "CourseTerminology" table name. getTerminologyForClazz and findByUidAsync send an HTTP GET and
 * hand the response to receiveResponse with _db, then return the local query result. The paging
 * source pairs the local paging source with a remote fetch callback.
 */
package com.mineza.core.db.dao

import com.mineza.door.repository.withRepoChangeMonitorAsync
import com.mineza.door.repository.withRepoChangeMonitor
import com.mineza.door.Database
import com.mineza.door.db.LocalDatabase
import com.mineza.door.http.addRepoNodeHeader
import com.mineza.door.http.setRepoUrl
import com.mineza.door.paging.DoorPagingSource
import com.mineza.door.repository.receiveResponse
import com.mineza.door.repository.replicateHttpRequestCatchAndLog
import com.mineza.door.repository.replicateHttpRequestOrThrow
import com.mineza.lib.db.entities.CourseTerminology
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import kotlinx.serialization.builtins.serializer
import androidx.paging.PagingSource

class CourseTerminologyDao_Repo(val _db: LocalDatabase, val _repo: Database, val _dao: CourseTerminologyDao, val _httpClient: HttpClient, _clientId: Long, _endpoint: String) : CourseTerminologyDao() {
  override suspend fun insert(entity: CourseTerminology): Long {
    return withRepoChangeMonitorAsync(_repo, "CourseTerminology") {
        _dao.insert(entity)
    }
  }

  override suspend fun insertAsync(entity: CourseTerminology): Long {
    return withRepoChangeMonitorAsync(_repo, "CourseTerminology") {
        _dao.insertAsync(entity)
    }
  }

  override fun insertBlocking(entity: Any): Long {
    // Any argument that is not a CourseTerminology fails here with ClassCastException, before the
    // change monitor is entered.
    val entity = entity as CourseTerminology
    return withRepoChangeMonitor(_repo, "CourseTerminology") {
        _dao.insertBlocking(entity)
    }
  }

  // A failed remote request is only logged; the local DAO result is returned either way.
  override suspend fun getTerminologyForClazz(clazzUid: Long): CourseTerminology? {
    replicateHttpRequestCatchAndLog(_repo, "CourseTerminologyDao/getTerminologyForClazz") {
        val _response = _httpClient.get {
            setRepoUrl(this, _repo.config, "CourseTerminologyDao/getTerminologyForClazz")
            addRepoNodeHeader(this, _repo)
            // Asks that the response not be cached, so each call is meant to reach the server for
            // current rows.
            header("cache-control", "no-store")
            // The Long is sent JSON-encoded, so a clazzUid of 42 goes out as the parameter value
            // "42".
            parameter("clazzUid", _repo.config.json.encodeToString(Long.serializer(), clazzUid))
        }
        receiveResponse(_db, _response, _repo.config.json)
    }
    // Runs only after the remote block finishes, so any rows receiveResponse stored in _db can be
    // seen by this local query.
    return _dao.getTerminologyForClazz(clazzUid)
  }

  /**
   * Unlike findByUidAsync, this makes no remote request and reads only the local DAO.
   */
  override suspend fun findByUid(uid: Long): CourseTerminology? = _dao.findByUid(uid)

  override suspend fun findByUidAsync(uid: Long): CourseTerminology? {
    replicateHttpRequestCatchAndLog(_repo, "CourseTerminologyDao/findByUidAsync") {
        val _response = _httpClient.get {
            setRepoUrl(this, _repo.config, "CourseTerminologyDao/findByUidAsync")
            addRepoNodeHeader(this, _repo)
            header("cache-control", "no-store")
            parameter("uid", _repo.config.json.encodeToString(Long.serializer(), uid))
        }
        receiveResponse(_db, _response, _repo.config.json)
    }
    return _dao.findByUidAsync(uid)
  }

  override fun findAllCourseTerminologyPagingSource(): PagingSource<Int, CourseTerminology> {
    // The trailing lambda is the remote fetch handed to DoorPagingSource; its argument is ignored,
    // so every call requests the same endpoint with no parameters.
    return DoorPagingSource(_repo, "CourseTerminologyDao/findAllCourseTerminologyPagingSource", _dao.findAllCourseTerminologyPagingSource()) { _ ->
        replicateHttpRequestOrThrow(_repo, "CourseTerminologyDao/findAllCourseTerminologyPagingSource") {
            // Uses the OrThrow variant, so a failed request propagates to the paging source rather
            // than only being logged as in the single-row reads.
            val _response = _httpClient.get {
                setRepoUrl(this, _repo.config, "CourseTerminologyDao/findAllCourseTerminologyPagingSource")
                addRepoNodeHeader(this, _repo)
                header("cache-control", "no-store")
            }
            receiveResponse(_db, _response, _repo.config.json)
        }
    }
  }
}
