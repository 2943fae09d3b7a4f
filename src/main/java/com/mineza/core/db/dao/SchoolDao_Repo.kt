/*
 * Implements SchoolDao by running each insert on delegate inside executeWithFallback or
 * executeWithFallbackAsync, with this repository and the table name "School", and returning that
 * call's result.
 */
package com.mineza.core.db.dao

import com.mineza.door.DatabaseRepository
import com.mineza.door.db.Database
import com.mineza.door.replication.executeWithFallback
import com.mineza.door.replication.executeWithFallbackAsync
import com.mineza.model.db.entities.School
import io.ktor.client.HttpClient

class SchoolDao_Repo(db: Database, private val database : DatabaseRepository, private val delegate: SchoolDao, httpClient : HttpClient, clientId : Long, endpoint : String) : SchoolDao() {

    /**
     * Gives callers direct access to the wrapped DAO, bypassing the fallback wrappers.
     */
    fun getDelegate() = delegate

    override suspend fun insertAsync(entities: School): Long {
        return executeWithFallbackAsync(database, "School", { delegate.insertAsync(entities) })
    }

    override fun insert(entities: School): Long {
        return executeWithFallback(database, "School", { delegate.insert(entities) })
    }

}
