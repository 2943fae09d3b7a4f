/*
 * Sends ScopedGrant inserts through RepoFallbackHelper.runRepoFallback with the repository, the
 * table name and a lambda that calls the wrapped DAO, then converts the helper's result to Long.
 */
package com.mineza.core.db.dao

import com.mineza.door.DatabaseRepository
import com.mineza.door.db.Database
import com.mineza.door.replication.RepoFallbackHelper
import com.mineza.model.db.entities.ScopedGrantEntity
import io.ktor.client.HttpClient

public class ScopedGrantDao_Repo(
    db: Database,
    private val _repo: DatabaseRepository,
    public val _dao: ScopedGrantDao,
    _httpClient: HttpClient,
    clientId: Long,
    endpoint: String
) : ScopedGrantDao() {
  public override suspend fun insert(entity: ScopedGrantEntity): Long =
      RepoFallbackHelper.runRepoFallback(_repo,"ScopedGrant", {
      _dao.insert(entity)
      }).toLong()
}
