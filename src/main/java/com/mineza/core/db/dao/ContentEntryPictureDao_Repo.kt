/*
 * Repository-layer ContentEntryPictureDao. It forwards insertAsync and insert to a delegate DAO,
 * wrapping each call in RepoFallbackHelper with the table name "ContentEntryPicture".
 */
package com.mineza.core.db.dao

import com.mineza.data.db.entities.ContentEntryPicture
import com.mineza.door.DatabaseRepository
import com.mineza.door.db.Database
import com.mineza.door.replication.RepoFallbackHelper
import io.ktor.client.HttpClient

class ContentEntryPictureDao_Repo(db: Database, private val database: DatabaseRepository, private val delegate: ContentEntryPictureDao, httpClient: HttpClient, clientId: Long, endpointUrl: String) : ContentEntryPictureDao() {

    /**
     * Returns the wrapped DAO for callers that need it without the fallback wrapper.
     */
    fun getDelegate(): ContentEntryPictureDao = delegate



    override suspend fun insertAsync(entity: ContentEntryPicture): Long {
        return RepoFallbackHelper.callWithFallbackAsync(database, "ContentEntryPicture",
  { delegate.insertAsync(entity) })
    }

    /**
     * Blocking counterpart of insertAsync, using callWithFallback.
     */
    override fun insert(entity: ContentEntryPicture): Long {
        return RepoFallbackHelper.callWithFallback(database, "ContentEntryPicture",
  { delegate.insert(entity) })
    }

}
