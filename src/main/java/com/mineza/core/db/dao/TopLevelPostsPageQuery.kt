/*
 * Fills four placeholders of a course block's top-level posts page and maps each row to
 * DiscussionPostWithStats by column name.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.mapRows
import com.mineza.model.db.entities.DiscussionPostWithStats
import java.sql.PreparedStatement

/**
 * Binds a page of a course block's top-level posts and maps its rows.
 */
internal class TopLevelPostsPageQuery(private val courseBlockUid: Long, private val includeDeleted: Boolean, private val limit: Int,
        private val offset: Int) : suspend (PreparedStatement) -> List<DiscussionPostWithStats> {
    override suspend fun invoke(statement: PreparedStatement): List<DiscussionPostWithStats> {
        statement.setLong(1, courseBlockUid)
        statement.setBoolean(2, includeDeleted)
        // limit and offset fill placeholders 3 and 4, after the two filter values.
        statement.setInt(3, limit)
        statement.setInt(4, offset)
        return statement.executeQuery().use { it.mapRows(DiscussionPostWithStats::class) }
    }
}
