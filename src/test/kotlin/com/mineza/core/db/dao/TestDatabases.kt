package com.mineza.core.db.dao

import com.mineza.door.db.Database
import java.nio.file.Files

/** A new SQLite database in a temporary file, with the schema applied. */
fun tempSqliteDatabase(): Database {
    val file = Files.createTempFile("backend-test", ".db").toFile()
    // Only the unique path is kept, and the empty file is removed before the database opens it.
    // deleteOnExit still removes the file created at that path when the JVM exits.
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

/**
 * A new, empty PostgreSQL database, created on the server that the setting BACKEND_TEST_POSTGRES
 * names (a JDBC URL of a database whose user may create databases); null without the setting.
 */
fun tempPostgresDatabase(): Database? {
    val admin = System.getenv("BACKEND_TEST_POSTGRES") ?: return null
    // A UUID with its dashes removed leaves only hex digits. The name is therefore a plain
    // identifier that can go unquoted into CREATE DATABASE.
    val name = "backend_test_" + java.util.UUID.randomUUID().toString().replace("-", "")
    java.sql.DriverManager.getConnection(admin).use { it.createStatement().execute("CREATE DATABASE $name") }
    return Database(admin.replaceFirst(Regex("/\\w+(?=\\?|$)"), "/$name"))
}
