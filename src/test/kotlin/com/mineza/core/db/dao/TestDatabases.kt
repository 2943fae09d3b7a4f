package com.mineza.core.db.dao

import com.mineza.door.db.Database
import java.nio.file.Files

/** A new SQLite database in a temporary file, with the schema applied. */
fun tempSqliteDatabase(): Database {
    val file = Files.createTempFile("backend-test", ".db").toFile()
    file.delete()
    file.deleteOnExit()
    return Database("jdbc:sqlite:${file.absolutePath}")
}

/** The first column of every row [sql] gives, read as strings. */
fun Database.column(sql: String, vararg args: Any?): List<String?> = openConnection().use { con ->
    con.prepareStatement(sql).use { stmt ->
        args.forEachIndexed { i, arg -> stmt.setObject(i + 1, arg) }
        stmt.executeQuery().use { rs -> buildList { while (rs.next()) add(rs.getString(1)) } }
    }
}
