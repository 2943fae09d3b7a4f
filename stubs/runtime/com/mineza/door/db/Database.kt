// Stand-in for the maker's database runtime (a separate library that no registry serves), written
// from the DAOs that call it: the local database on a JDBC URL, its primary keys and its
// table-change listeners. See README, "stubs/".
package com.mineza.door.db

import java.sql.Connection
import java.sql.DriverManager
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/**
 * The local database: dbType 1 is SQLite, 2 is PostgreSQL, told from the JDBC URL (0 for any other,
 * which the DAOs refuse). On first open the schema in the resource
 * `/schema-<sqlite|postgresql>.sql` is applied when the database has no table.
 */
open class Database(val url: String) {

    val dbType: Int = when {
        url.startsWith("jdbc:sqlite:") -> 1
        url.startsWith("jdbc:postgresql:") -> 2
        else -> 0
    }

    val primaryKeyManager = PrimaryKeyManager()

    private val listeners = CopyOnWriteArrayList<ChangeListener>()

    class ChangeListener(val tables: Set<String>, val onChange: () -> Unit)

    init {
        applySchemaIfMissing()
    }

    open fun openConnection(): Connection = DriverManager.getConnection(url).also { con ->
        if (dbType == 1) con.createStatement().use { it.execute("PRAGMA busy_timeout = 10000") }
    }

    private fun applySchemaIfMissing() {
        if (dbType == 0) return
        val ddl = Database::class.java.getResource(
            "/schema-" + (if (dbType == 1) "sqlite" else "postgresql") + ".sql")?.readText() ?: return
        openConnection().use { con ->
            val hasTables = con.metaData.getTables(null, if (dbType == 2) "public" else null, "%",
                arrayOf("TABLE")).use { it.next() }
            if (hasTables) return
            con.createStatement().use { stmt ->
                ddl.split(Regex(";\\s*(\\n|$)")).map { it.trim() }.filter { it.isNotEmpty() }
                    .forEach { stmt.execute(it) }
            }
        }
    }

    /** Calls [onChange] after each write to one of [tables] (names compared without case). */
    fun addChangeListener(tables: Array<String>, onChange: () -> Unit): ChangeListener =
        ChangeListener(tables.map { it.lowercase() }.toSet(), onChange).also { listeners += it }

    fun removeChangeListener(listener: ChangeListener) {
        listeners -= listener
    }

    /** Tells the listeners of [tables] that they changed; null means every table. */
    fun notifyTables(tables: Collection<String>?) {
        val changed = tables?.map { it.lowercase() }?.toSet()
        listeners.filter { changed == null || it.tables.any { t -> t in changed } }
            .forEach { it.onChange() }
    }

    override fun toString() = "Database($url)"
}

/**
 * Gives new rows their primary keys: unique within this process and, as the counter starts from
 * the clock, across runs; never 0.
 */
class PrimaryKeyManager {

    fun nextId(tableId: Int): Long = counter.incrementAndGet()

    suspend fun nextIdAsync(tableId: Int): Long = nextId(tableId)

    companion object {
        private val counter = AtomicLong(System.currentTimeMillis() shl 12)
    }
}
