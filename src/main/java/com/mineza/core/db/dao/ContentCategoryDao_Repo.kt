/*
 * Routes ContentCategory inserts through RepoFallbackHelper, naming the ContentCategory table, and
 * performs each write on the wrapped dao, returning whatever the helper returns.
 */
package com.mineza.core.db.dao

import com.mineza.door.DatabaseRepository
import com.mineza.door.db.Database
import com.mineza.door.repo.RepoFallbackHelper
import com.mineza.lib.db.entities.ContentCategory
import io.ktor.client.HttpClient

class ContentCategoryDao_Repo (db: Database,
                               private val database: DatabaseRepository,
                               val dao: ContentCategoryDao,
                               client: HttpClient,
                               master: Long,
                               endpoint: String)
    : ContentCategoryDao(){

    override suspend fun insertAsync(entity: ContentCategory): Long{
        return RepoFallbackHelper.withTableAsync(database, "ContentCategory") {
            this@ContentCategoryDao_Repo.dao.insertAsync(entity)
        }
    }

    override fun insert(entity: ContentCategory): Long {
        return RepoFallbackHelper.withTable(database, "ContentCategory") {
            this@ContentCategoryDao_Repo.dao.insert(entity)
        }
    }

}
