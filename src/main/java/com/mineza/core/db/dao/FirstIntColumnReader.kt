package com.mineza.core.db.dao

import java.sql.ResultSet

// Reads the first column from the result set given at construction.
internal class FirstIntColumnReader(private val _result: ResultSet) : (ResultSet) -> Int {
    /**
     * Ignores row. JDBC getInt gives 0 for SQL NULL, so NULL and zero look the same.
     */
    override fun invoke(row: ResultSet): Int {
        return _result.getInt(1)
    }
}
