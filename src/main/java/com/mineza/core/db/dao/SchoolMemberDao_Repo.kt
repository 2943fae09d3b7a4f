/*
 * Routes SchoolMember inserts through RepoFallbackHelper, handing it the repository, the table
 * name "SchoolMember" and a lambda that calls the wrapped DAO. insertAsync uses the suspending
 * runRepoFallback and insert uses runRepoFallbackSync, and both convert the helper's result with
 * toLong.
 */
package com.mineza.core.db.dao

import com.mineza.door.DatabaseRepository
import com.mineza.door.db.Database
import com.mineza.door.replication.RepoFallbackHelper
import com.mineza.model.db.entities.SchoolMember
import com.mineza.model.db.entities.SchoolMemberEntity
import io.ktor.client.HttpClient

public class SchoolMemberDao_Repo(
    db: Database,
    private val _repo: DatabaseRepository,
    public val _dao: SchoolMemberDao,
    _httpClient: HttpClient,
    clientId: Long,
    endpoint: String
) : SchoolMemberDao() {
  public override suspend fun insertAsync(entity: SchoolMember): Long =
      RepoFallbackHelper.runRepoFallback(_repo,"SchoolMember", {
      _dao.insertAsync(entity)
      }).toLong()

  /**
   * This is the blocking counterpart of insertAsync and uses the same table name.
   */
  public override fun insert(entity: SchoolMember): Long =
      RepoFallbackHelper.runRepoFallbackSync(_repo,"SchoolMember", {
      _dao.insert(entity)
      }).toLong()
}
