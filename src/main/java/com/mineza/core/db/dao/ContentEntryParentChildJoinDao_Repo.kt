/*
 * Repository-layer DAO for ContentEntryParentChildJoin. It holds another
 * ContentEntryParentChildJoinDao as its delegate and forwards every overridden call to it, each
 * wrapped in RepoFallbackHelper with the table name "ContentEntryParentChildJoin". Suspend methods
 * go through callWithFallbackAsync, and the blocking insert goes through callWithFallback.
 */
package com.mineza.core.db.dao

import com.mineza.data.db.entities.ContentEntryParentChildJoin
import com.mineza.door.DatabaseRepository
import com.mineza.door.db.Database
import com.mineza.door.replication.RepoFallbackHelper
import io.ktor.client.HttpClient

class ContentEntryParentChildJoinDao_Repo(db: Database,
                                          private val database: DatabaseRepository,
                                          private val delegate: ContentEntryParentChildJoinDao,
                                          httpClient: HttpClient, clientId: Long,
                                          endpointUrl: String) : ContentEntryParentChildJoinDao() {

    /**
     * Exposes the wrapped DAO, so callers can reach it without the fallback wrapper.
     */
    fun getDelegate(): ContentEntryParentChildJoinDao = delegate



    /**
     * The lambda captures parentUid, chilUidList and active and hands them to the delegate
     * unchanged and in the same order.
     */
    override suspend fun replaceChildren(parentUid: Long, chilUidList: List<Long>, active: Long) {
        return RepoFallbackHelper.callWithFallbackAsync(database, "ContentEntryParentChildJoin",
  { delegate.replaceChildren(parentUid, chilUidList, active) })
    }

    override suspend fun updateChildren(childList: List<Long>, active: Boolean, contentEntryParent: Long) {
        return RepoFallbackHelper.callWithFallbackAsync(database, "ContentEntryParentChildJoin",
  { delegate.updateChildren(childList, active, contentEntryParent) })
    }

    override suspend fun insertAsync(entity: ContentEntryParentChildJoin): Long {
        return RepoFallbackHelper.callWithFallbackAsync(database, "ContentEntryParentChildJoin",
  { delegate.insertAsync(entity) })
    }

    /**
     * Unlike the other three overrides, this one is not suspend, so it uses callWithFallback
     * rather than the async variant.
     */
    override fun insert(entity: ContentEntryParentChildJoin): Long {
        return RepoFallbackHelper.callWithFallback(database, "ContentEntryParentChildJoin",
  { delegate.insert(entity) })
    }

}
