/*
 * Implements the no-argument suspend function type, so an instance can stand wherever a title
 * query is expected. Each invoke runs one read-only query on the dao's db.
 */
package com.mineza.core.db.dao

import com.mineza.door.RawQuery
import com.mineza.door.ext.DatabaseHelper

/**
 * Reads the post's title (null when no post has the uid).
 */
internal class FindByUidLiveQuery(private val dao: DiscussionPostDao_JdbcImpl, private val uid: Long) : suspend () -> String? {
    override suspend fun invoke(): String? = DatabaseHelper.useStatementAsync(dao.db,
        RawQuery("SELECT discussionPostTitle FROM DiscussionPost WHERE discussionPostUid = ?", readOnly = true)) {
        it.setLong(1, uid)
        it.executeQuery().use { rs -> if (rs.next()) rs.getString(1) else null }
    }
}
