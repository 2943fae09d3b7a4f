// Stand-in for the maker's database runtime (not served anywhere): the names that the DAOs call
// it by in this package, handed on to the one implementation in com.mineza.door. See README, "stubs/".
package com.door.jdbc.ext

import com.mineza.door.RawQuery
import com.mineza.door.db.Database
import java.sql.PreparedStatement

suspend fun <R> Database.useStatementAsync(sql: String, block: suspend (PreparedStatement) -> R): R =
    com.mineza.door.ext.DatabaseHelper.prepareAndUseStatement(this, RawQuery(sql), block)

object ResultSetMappers {
    /** Runs [sql] as an update once [bind] has bound it. */
    suspend fun executeUpdateAsyncKmp(db: Database, sql: String, bind: suspend (PreparedStatement) -> Unit): Int =
        com.mineza.door.ext.DatabaseHelper.prepareAndUseStatement(db, RawQuery(sql)) { bind(it); it.executeUpdate() }
}
