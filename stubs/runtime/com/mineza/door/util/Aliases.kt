// Stand-in for the maker's database runtime (not served anywhere): the names that the DAOs call
// it by in this package, handed on to the one implementation in com.mineza.door. See README, "stubs/".
package com.mineza.door.util

import com.mineza.door.RawQuery
import com.mineza.door.db.Database
import com.mineza.door.db.PrimaryKeyManager
import java.sql.PreparedStatement

object DatabaseHelper {
    suspend fun <R> prepareAndUseStatementAsync(db: Database, query: RawQuery, block: suspend (PreparedStatement) -> R): R =
        com.mineza.door.ext.DatabaseHelper.prepareAndUseStatement(db, query, block)
    suspend fun <R> doorPreparedStatement(db: Database, query: RawQuery, block: suspend (PreparedStatement) -> R): R =
        com.mineza.door.ext.DatabaseHelper.prepareAndUseStatement(db, query, block)
    fun primaryKeyManager(root: Database): PrimaryKeyManager = com.mineza.door.ext.DatabaseHelper.primaryKeyManager(root)
    fun getRepository(root: Database): PrimaryKeyManager = com.mineza.door.ext.DatabaseHelper.primaryKeyManager(root)
}
