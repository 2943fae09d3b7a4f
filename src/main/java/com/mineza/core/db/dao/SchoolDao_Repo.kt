package com.mineza.core.db.dao

import com.mineza.dblib.DatabaseRepository
import com.mineza.dblib.database.Database
import com.mineza.dblib.repo.executeWithFallback
import com.mineza.dblib.repo.executeWithFallbackAsync
import com.mineza.model.db.entities.School
import io.ktor.client.HttpClient

/**
 * Writes go through the fallback helpers under the "School" table name, and getDelegate returns
 * the unwrapped DAO.
 */
class SchoolDao_Repo(db: Database, private val database : DatabaseRepository, private val delegate: SchoolDao, httpClient : HttpClient, endpoint : Long, _endpoint : String) : SchoolDao() {

    fun getDelegate() = delegate

    override suspend fun insertAsync(entities: School): Long {
        return executeWithFallbackAsync(database, "School", { delegate.insertAsync(entities) })
    }

    override fun insert(entities: School): Long {
        return executeWithFallback(database, "School", { delegate.insert(entities) })
    }

}
