/*
 * Repository-layer ContentEntryDao that keeps all data in _localDao and adds network and
 * change-tracking behaviour around it. Every write runs the local write inside
 * RepoFallbackHelper's change monitor under the table name "ContentEntry". Three queries first
 * send a GET to the endpoint "ContentEntryDao/<method name>", with each argument JSON-encoded as a
 * query parameter. The response is replicated into _db, and the answer is then read from the local
 * DAO or its Flow or PagingSource. The remaining reads go straight to _localDao with no network
 * call.
 */
package com.mineza.core.db.dao

import kotlinx.serialization.builtins.serializer
import io.github.aakira.napier.Napier
import io.ktor.client.request.parameter
import io.ktor.client.request.header
import com.mineza.door.flow.FlowHelper
import com.mineza.door.replication.RepoFallbackHelper
import com.mineza.door.paging.DoorPagingSource
import com.mineza.door.http.RepoHttpHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod

public class ContentEntryDao_Repo(
        public val _db: com.mineza.door.db.Database,
        public val _repository: com.mineza.door.RepositoryDatabase,
        public val _localDao: com.mineza.core.db.dao.ContentEntryDao,
        public val _httpClient: HttpClient,
        _clientId: Long,
        _endpoint: String) : com.mineza.core.db.dao.ContentEntryDao() {
  /**
   * Built once from _repository and used by the Live query to attach a remote fetch to the local
   * Flow.
   */
  private val _flowHelper: FlowHelper = FlowHelper(_repository)
  
  public override suspend fun upsert(contentEntry: com.mineza.models.db.entities.ContentEntry) {
    // The local upsert runs inside withChangeMonitorAsync, so the write is reported against
    // "ContentEntry".
    val _result = RepoFallbackHelper.withChangeMonitorAsync(_repository, "ContentEntry", {
      _localDao.upsert(contentEntry)
    }) 
  }
  
  public override suspend fun findEntryWithContainerByEntryId(entryUid: Long):
      com.mineza.models.db.composites.ContentEntryWithContainer? {
    return _localDao.findEntryWithContainerByEntryId(entryUid)
  }
  
  public override fun findEntryWithContainerByEntryIdLive(entryUid: Long):
      kotlinx.coroutines.flow.Flow<com.mineza.models.db.composites.ContentEntryWithContainerLive> {
    // The local Flow supplies the emitted data, and the lambda performs the remote fetch. A fetch
    // failure is only logged, so the Flow keeps serving whatever the local database holds.
    return _flowHelper.wrap(_localDao.findEntryWithContainerByEntryIdLive(entryUid), {
      try {
        val _response = HttpStatement(HttpRequestBuilder().apply {
          RepoHttpHelper.setRepoUrl(this, _repository.config(),
            "ContentEntryDao/findEntryWithContainerByEntryIdLive") 
          RepoHttpHelper.addRepoHeaders(this, _repository) 
          // "no-store" tells HTTP caches not to keep the response, so each call asks the server
          // afresh.
          this.header("cache-control", "no-store")
          // Arguments go through the repository's JSON encoder, so a Long entryUid of 5 is sent as
          // the text 5.
          this.parameter("entryUid", _repository.config().json.encodeToString(
              Long.serializer(), entryUid)) 
          method = HttpMethod.Get 
        }, _httpClient).execute()
        // Writes the rows returned by the server into _db, so the local query that follows can see
        // them.
        RepoFallbackHelper.replicateResponse(_db, _response, _repository.config().json()) 
      } catch(_e: Exception) {
        Napier.e(_e, "DoorLog") {
          "${_repository}: repoHttpRequestWithFallback: exception for " +
              "ContentEntryDao/findEntryWithContainerByEntryIdLive"
        }
      }
    }) 
  }
  
  /**
   * The remote fetch comes first so that a fresh title can land locally before the local lookup.
   * On a network or server error, the exception is logged and the method still returns the local
   * value, which is null if no row matches.
   */
  public override suspend fun findTitleByUidAsync(uid: Long): String? {
    try {
      val _response = HttpStatement(HttpRequestBuilder().apply {
      RepoHttpHelper.setRepoUrl(this, _repository.config(), "ContentEntryDao/findTitleByUidAsync") 
      RepoHttpHelper.addRepoHeaders(this, _repository) 
      this.header("cache-control", "no-store")
        this.parameter("uid", _repository.config().json.encodeToString(
            Long.serializer(), uid)) 
      method = HttpMethod.Get 
      }, _httpClient).execute()
      RepoFallbackHelper.replicateResponse(_db, _response, _repository.config().json()) 
    } catch(_e: Exception) {
      Napier.e(_e, "DoorLog") {
        "${_repository}: repoHttpRequestWithFallback: exception for ContentEntryDao/findTitleByUidAsync"
      }
    }
    return _localDao.findTitleByUidAsync(uid) 
  }
  
  public override
      fun getChildrenByParentUidWithCategoryFilterOrderByName(parentUid: Long,
      langUid: Long,
      filter: Long,
      contentFlag: Long,
      sortOrder: Int,
      licenseType: Boolean): androidx.paging.PagingSource<Int, com.mineza.models.db.composites.ContentEntryListItem> {
    // DoorPagingSource is given the endpoint name, the local paging source and a fetch lambda, and
    // pages are read from the local source.
    return DoorPagingSource(_repository,
        "ContentEntryDao/getChildrenByParentUidWithCategoryFilterOrderByName",
        _localDao.getChildrenByParentUidWithCategoryFilterOrderByName(parentUid, langUid, filter,
          contentFlag, sortOrder, licenseType), {
      try {
        val _response = HttpStatement(HttpRequestBuilder().apply {
      RepoHttpHelper.setRepoUrl(this, _repository.config(),
        "ContentEntryDao/getChildrenByParentUidWithCategoryFilterOrderByName") 
      RepoHttpHelper.addRepoHeaders(this, _repository) 
      this.header("cache-control", "no-store")
        this.parameter("parentUid", _repository.config().json.encodeToString(
            Long.serializer(), parentUid)) 
        this.parameter("langUid", _repository.config().json.encodeToString(
            Long.serializer(), langUid)) 
        this.parameter("filter", _repository.config().json.encodeToString(Long.serializer(), filter)) 
        this.parameter("contentFlag", _repository.config().json.encodeToString(
            Long.serializer(), contentFlag)) 
        // Int and Boolean arguments use their own serializers, so sortOrder 2 is sent as 2 and
        // licenseType as true or false.
        this.parameter("sortOrder", _repository.config().json.encodeToString(Int.serializer(),
        sortOrder)) 
        this.parameter("licenseType", _repository.config().json.encodeToString(Boolean.serializer(),
        licenseType)) 
      method = HttpMethod.Get 
      }, _httpClient).execute()
        RepoFallbackHelper.replicateResponse(_db, _response, _repository.config().json()) 
      } catch(_e: Exception) {
        Napier.e(_e, "DoorLog") {
          "${_repository}: repoHttpRequestWithFallback: exception for " +
              "ContentEntryDao/getChildrenByParentUidWithCategoryFilterOrderByName"
        }
        // Unlike the other remote fetches in this class, this one rethrows after logging, so the
        // failure reaches DoorPagingSource instead of being swallowed.
        throw _e
      }
    }) 
  }
  
  /**
   * These listings are local only; rows appear here only once they exist in the local database.
   */
  public override fun findChildrenByParentUid(uid: Long):
      androidx.paging.PagingSource<Int, com.mineza.models.db.composites.ContentEntryListItem> {
    return _localDao.findChildrenByParentUid(uid)
  }
  
  public override fun findParentsByChildUid(uid: Long):
      androidx.paging.PagingSource<Int, com.mineza.models.db.composites.ContentEntryListItem> {
    return _localDao.findParentsByChildUid(uid)
  }
  
  /**
   * Lookups by uid read the local database only and make no network call.
   */
  public override suspend fun findByUidAsync(uid: Long): com.mineza.models.db.entities.ContentEntry? {
    return _localDao.findByUidAsync(uid)
  }
  
  public override fun findByUid(uid: Long): com.mineza.models.db.entities.ContentEntry? {
    return _localDao.findByUid(uid)
  }
  
  /**
   * Returns the Long produced through withChangeMonitorAsync from _localDao.upsertAsync. When
   * _localDao is a ContentEntryDao_DoorWrapper, that value is the entry's uid.
   */
  public override suspend fun upsertAsync(contentEntry: com.mineza.models.db.entities.ContentEntry): Long {
    val _result = RepoFallbackHelper.withChangeMonitorAsync(_repository, "ContentEntry", {
      _localDao.upsertAsync(contentEntry)
    }) 
    
    return _result 
  }
  
  public override fun upsertBlocking(contentEntry: com.mineza.models.db.entities.ContentEntry): Long {
    // The blocking path uses withChangeMonitor rather than withChangeMonitorAsync, matching the
    // non-suspending local call.
    val _result = RepoFallbackHelper.withChangeMonitor(_repository, "ContentEntry", {
      _localDao.upsertBlocking(contentEntry)
    }) 
    
    return _result 
  }

  public override suspend fun insertAsync(entity: com.mineza.models.db.entities.ContentEntry): Long {
    // Inserts use the same change monitoring as upserts, under the same table name.
    return RepoFallbackHelper.withChangeMonitorAsync(_repository, "ContentEntry", {
      _localDao.insertAsync(entity)
    })
  }

  public override fun insert(entity: com.mineza.models.db.entities.ContentEntry): Long {
    return RepoFallbackHelper.withChangeMonitor(_repository, "ContentEntry", {
      _localDao.insert(entity)
    })
  }
}
