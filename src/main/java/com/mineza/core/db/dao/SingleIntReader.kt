package com.mineza.core.db.dao

import java.sql.ResultSet

// Reads the first column from the result set given at construction.
internal class SingleIntReader(private val _result: ResultSet) : (ResultSet) -> Int {
    /**
     * Ignores row. JDBC getInt reads SQL NULL as 0.
     */
    override fun invoke(row: ResultSet): Int {
        return _result.getInt(1)
    }
}
