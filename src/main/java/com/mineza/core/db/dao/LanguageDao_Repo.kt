/*
 * Routes Language writes through RepoFallbackHelper's change monitor under the table name
 * "Language", while reads go straight to the delegate DAO. insert and insertBlocking hand this DAO
 * and the entity to a block object, and replaceList wraps delegate.replaceList in a lambda.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.door.DatabaseRepository
import com.mineza.door.db.Database
import com.mineza.door.repository.RepoFallbackHelper
import com.mineza.lib.db.entities.Language
import io.ktor.client.HttpClient

class LanguageDao_Repo(db: Database, private val repository: DatabaseRepository, val delegate: LanguageDao, client: HttpClient, clientId: Long, baseUrl: String): LanguageDao()  {
  

override suspend fun insert(entity: Language) : Long {
   // Writes go through the repository change monitor under the table name "Language". The result
   // is the block's, the new uid.
   return RepoFallbackHelper.withRepoChangeMonitorAsync(repository, "Language", InsertRepoLanguageBlock(this, entity))
}

/**
 * Blocking counterpart of insert that returns the delegate object's result.
 */
override fun insertBlocking(entity: Language) : Long {
   return RepoFallbackHelper.withRepoChangeMonitor(repository, "Language", InsertRepoLanguageDelegate(this, entity))
}

/**
 * Reads bypass the change monitor entirely.
 */
override fun findLanguagesAsSource(name: String, sortOrder: Int): PagingSource<Int, Language> =
    delegate.findLanguagesAsSource(name, sortOrder)

override suspend fun replaceList(entityList: List<Language>) {
   // Unlike insert, this passes the delegate call straight in as a lambda, and nothing is
   // returned.
   RepoFallbackHelper.withRepoChangeMonitorAsync(repository, "Language") { delegate.replaceList(entityList) }
}
}
