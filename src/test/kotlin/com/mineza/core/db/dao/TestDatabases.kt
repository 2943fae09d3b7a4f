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
