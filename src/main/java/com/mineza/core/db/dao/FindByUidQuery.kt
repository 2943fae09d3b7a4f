package com.mineza.core.db.dao

import com.mineza.door.ext.mapRows
import com.mineza.lib.db.entities.DiscussionPost
import java.sql.PreparedStatement

/**
 * Binds the post's uid and maps its row (null when none).
 */
internal class FindByUidQuery(private val uid: Long) : suspend (PreparedStatement) -> DiscussionPost? {
    override suspend fun invoke(statement: PreparedStatement): DiscussionPost? {
        // The statement must have the uid as its only placeholder.
        statement.setLong(1, uid)
        // Only the first mapped row is returned.
        return statement.executeQuery().use { it.mapRows(DiscussionPost::class).firstOrNull() }
    }
}
