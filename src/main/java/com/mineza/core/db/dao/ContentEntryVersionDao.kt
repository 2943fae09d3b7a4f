/*
 * Declares suspending lookups of content entry versions by uid and by newest per entry, a version
 * insert, and a status update for transfer job items.
 */
package com.mineza.core.db.dao

import com.mineza.lib.db.entities.ContentEntryVersion

/**
 * Versions of content entries.
 */
abstract class ContentEntryVersionDao {
    abstract suspend fun findByUid(uid: Long): ContentEntryVersion?

    abstract suspend fun insertEntry(entry: ContentEntryVersion): Long

    abstract suspend fun findLatestVersionUidByContentEntryUidEntity(contentEntryUid: Long): ContentEntryVersion?

    abstract suspend fun updateTransferJobItemStatus(jobUid: Long, status: Int)
}
