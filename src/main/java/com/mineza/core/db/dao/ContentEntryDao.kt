/*
 * Declares the storage contract for ContentEntry rows and adds it to the generic BaseDao
 * operations. Writes come in suspend and blocking forms, and uid lookups return null when nothing
 * matches. One query is a Flow of an entry joined with its container, and three listings are
 * PagingSources. ContentEntryDao_DoorWrapper fills in keys and timestamps before delegating, while
 * ContentEntryDao_Repo adds remote fetching and change monitoring around a local instance.
 */
package com.mineza.core.db.dao

import com.mineza.models.db.composites.ContentEntryListItem
import com.mineza.models.db.composites.ContentEntryWithContainer
import com.mineza.models.db.composites.ContentEntryWithContainerLive
import com.mineza.models.db.entities.ContentEntry

/**
 * Both ContentEntryDao_DoorWrapper and ContentEntryDao_Repo must override every abstract member
 * here, upsertAsync and upsertBlocking included.
 */
abstract class ContentEntryDao : BaseDao<ContentEntry> {

    abstract suspend fun upsert(contentEntry: ContentEntry)

    /**
     * Both implementations in this package hand back a Long; the wrapper returns the entry's
     * contentEntryUid after any key is assigned.
     */
    abstract suspend fun upsertAsync(contentEntry: ContentEntry): Long

    /**
     * The non-suspending twin of upsertAsync, for callers outside a coroutine.
     */
    abstract fun upsertBlocking(contentEntry: ContentEntry): Long

    /**
     * Null when no entry has this uid.
     */
    abstract suspend fun findEntryWithContainerByEntryId(entryUid: Long): ContentEntryWithContainer?

    abstract fun findEntryWithContainerByEntryIdLive(entryUid: Long): kotlinx.coroutines.flow.Flow<ContentEntryWithContainerLive>

    abstract suspend fun findTitleByUidAsync(uid: Long): String?

    abstract suspend fun findByUidAsync(uid: Long): ContentEntry?

    abstract fun findByUid(uid: Long): ContentEntry?

    abstract fun getChildrenByParentUidWithCategoryFilterOrderByName(parentUid: Long, langUid: Long,
                                                                     filter: Long, contentFlag: Long,
                                                                     sortOrder: Int,
                                                                     licenseType: Boolean): androidx.paging.PagingSource<Int, ContentEntryListItem>


    /**
     * Listings return paging sources rather than lists, so rows load page by page.
     */
    abstract fun findChildrenByParentUid(uid: Long): androidx.paging.PagingSource<Int, ContentEntryListItem>


    abstract fun findParentsByChildUid(uid: Long): androidx.paging.PagingSource<Int, ContentEntryListItem>

}
