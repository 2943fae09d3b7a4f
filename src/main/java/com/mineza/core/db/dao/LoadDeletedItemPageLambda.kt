package com.mineza.core.db.dao

import com.mineza.door.ext.mapRows
import com.mineza.lib.db.entities.DeletedItem
import java.sql.PreparedStatement

/**
 * Binds a page of the person's deleted items (all statuses when showAll) and maps its rows.
 */
internal class LoadDeletedItemPageLambda(private val showAll: Boolean, private val personUid: Long, private val limit: Int, private val offset: Int) : suspend (PreparedStatement) -> List<DeletedItem> {
    override suspend fun invoke(statement: PreparedStatement): List<DeletedItem> {
        // Placeholder order is showAll, personUid, limit, offset. Reordering these calls rebinds
        // the query.
        statement.setBoolean(1, showAll)
        statement.setLong(2, personUid)
        statement.setInt(3, limit)
        statement.setInt(4, offset)
        return statement.executeQuery().use { it.mapRows(DeletedItem::class) }
    }
}
