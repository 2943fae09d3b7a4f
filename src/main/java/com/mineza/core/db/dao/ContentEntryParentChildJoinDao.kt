package com.mineza.core.db.dao

import com.mineza.data.db.entities.ContentEntryParentChildJoin

/**
 * Joins that put a content entry (the child) under another (the parent).
 */
abstract class ContentEntryParentChildJoinDao : BaseDao<ContentEntryParentChildJoin> {
    /**
     * active is a number, and the implementation treats any value but 0 as active.
     */
    abstract suspend fun replaceChildren(parentUid: Long, chilUidList: List<Long>, active: Long)

    abstract suspend fun updateChildren(childList: List<Long>, active: Boolean, contentEntryParent: Long)
}
