/*
 * Fills the five placeholders of a paged replies query from the constructor values and maps each
 * result row to DiscussionPostWithAuthor.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.mapRows
import com.mineza.model.db.composites.DiscussionPostWithAuthor
import java.sql.PreparedStatement

/**
 * Binds a page of a post and its replies and maps its rows.
 */
internal class FindRepliesPageQuery(private val postUid: Long, private val includeDeleted: Boolean, private val limit: Int,
        private val offset: Int) : suspend (PreparedStatement) -> List<DiscussionPostWithAuthor> {
    override suspend fun invoke(statement: PreparedStatement): List<DiscussionPostWithAuthor> {
        statement.setLong(1, postUid)
        // The query's first two placeholders both take the post uid, so the order of these calls
        // must follow the SQL.
        statement.setLong(2, postUid)
        statement.setBoolean(3, includeDeleted)
        statement.setInt(4, limit)
        statement.setInt(5, offset)
        return statement.executeQuery().use { it.mapRows(DiscussionPostWithAuthor::class) }
    }
}
