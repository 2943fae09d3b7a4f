package com.mineza.core.db.dao

import com.mineza.door.ext.mapRows
import com.mineza.lib.db.entities.Language
import java.sql.PreparedStatement

/**
 * Binds a page of languages whose name matches (SQL LIKE), in the given sort order, and maps its rows.
 */
internal class FindLanguagesPageFunction(private val name: String, private val sortOrder: Int, private val offset: Int, private val loadSize: Int)
        : suspend (PreparedStatement) -> List<Language> {
    override suspend fun invoke(statement: PreparedStatement): List<Language> {
        statement.setString(1, name)
        // The sort order fills two placeholders, so it is bound twice.
        statement.setInt(2, sortOrder)
        statement.setInt(3, sortOrder)
        // Page size is bound before offset; this order must match the placeholders of the
        // statement it runs with.
        statement.setInt(4, loadSize)
        statement.setInt(5, offset)
        return statement.executeQuery().use { it.mapRows(Language::class) }
    }
}
