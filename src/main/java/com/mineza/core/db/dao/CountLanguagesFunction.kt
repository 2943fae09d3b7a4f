package com.mineza.core.db.dao

import java.sql.PreparedStatement

/**
 * Binds the count of languages whose name matches and reads it.
 */
internal class CountLanguagesFunction(private val name: String, private val sortOrder: Int) : suspend (PreparedStatement) -> Int {
    override suspend fun invoke(statement: PreparedStatement): Int {
        statement.setString(1, name)
        // sortOrder fills placeholders 2 and 3 after the name, and the count is 0 when no row
        // comes back.
        statement.setInt(2, sortOrder)
        statement.setInt(3, sortOrder)
        return statement.executeQuery().use { if (it.next()) it.getInt(1) else 0 }
    }
}
