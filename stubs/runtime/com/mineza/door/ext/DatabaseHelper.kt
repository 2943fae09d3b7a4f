// Stand-in for the maker's database runtime (not served anywhere): runs prepared statements on
// the local database and gives out its primary-key manager. See README, "stubs/".
package com.mineza.door.ext

import com.mineza.door.RawQuery
import com.mineza.door.db.Database
import com.mineza.door.db.PrimaryKeyManager
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.sql.Connection
import java.sql.PreparedStatement
import java.util.TreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DatabaseHelper {

    /**
     * Prepares [_query] on a connection of its own, off the caller's thread, hands the statement to
     * [block] (which binds and executes it) and closes both. A statement that is not read-only
     * then notifies the tables it writes.
     */
    suspend fun <R> prepareAndUseStatement(
        _db: Database,
        _query: RawQuery,
        block: suspend (PreparedStatement) -> R,
    ): R {
        val sql = _query.postgreSql?.takeIf { _db.dbType == 2 } ?: _query.sql
        val result = withContext(Dispatchers.IO) {
            _db.openConnection().use { con ->
                val stmt = if (_query.hasListParams) ListParamStatement.prepare(con, sql, _db.dbType)
                    else con.prepareStatement(sql)
                stmt.use {
                    it.queryTimeout = _query.queryTimeout
                    it.maxRows = _query.maxRows
                    it.fetchSize = _query.fetchSize
                    block(it)
                }
            }
        }
        if (!_query.readOnly) _db.notifyTables(tablesWritten(sql))
        return result
    }

    suspend fun <R> runRawQuery(_db: Database, _query: RawQuery, block: suspend (PreparedStatement) -> R): R =
        prepareAndUseStatement(_db, _query, block)

    suspend fun <R> executeQueryAsyncKmp(_db: Database, _query: RawQuery, block: suspend (PreparedStatement) -> R): R =
        prepareAndUseStatement(_db, _query, block)

    suspend fun <R> queryAsync(_db: Database, _query: RawQuery, block: suspend (PreparedStatement) -> R): R =
        prepareAndUseStatement(_db, _query, block)

    /** Runs [sql] as an update once [bind] has bound it. */
    suspend fun executeUpdateAsyncKmp(db: Database, sql: String, bind: suspend (PreparedStatement) -> Unit): Int =
        prepareAndUseStatement(db, RawQuery(sql)) { bind(it); it.executeUpdate() }

    suspend fun <R> query(db: Database, query: RawQuery, block: suspend (PreparedStatement) -> R): R =
        prepareAndUseStatement(db, query, block)

    suspend fun <R> executeQuery(db: Database, query: RawQuery, block: suspend (PreparedStatement) -> R): R =
        prepareAndUseStatement(db, query, block)

    suspend fun <R> useStatementAsync(db: Database, query: RawQuery, block: suspend (PreparedStatement) -> R): R =
        prepareAndUseStatement(db, query, block)

    suspend fun <R> prepareAndUseStatementAsync(db: Database, query: RawQuery, block: suspend (PreparedStatement) -> R): R =
        prepareAndUseStatement(db, query, block)

    suspend fun <R> doorPreparedStatement(db: Database, query: RawQuery, block: suspend (PreparedStatement) -> R): R =
        prepareAndUseStatement(db, query, block)

    fun primaryKeyManager(root: Database): PrimaryKeyManager = root.primaryKeyManager

    fun uidGenerator(root: Database): PrimaryKeyManager = primaryKeyManager(root)

    fun requirePrimaryKeyManager(root: Database): PrimaryKeyManager = primaryKeyManager(root)

    fun getPrimaryKeyManager(root: Database): PrimaryKeyManager = primaryKeyManager(root)

    private val WRITTEN = Regex("""\b(?:INSERT\s+(?:OR\s+\w+\s+)?INTO|REPLACE\s+INTO|UPDATE|DELETE\s+FROM)\s+(\w+)""",
        RegexOption.IGNORE_CASE)

    /** The tables that [sql] writes, or null (every table) when none can be told. */
    fun tablesWritten(sql: String): List<String>? =
        WRITTEN.findAll(sql).map { it.groupValues[1] }.toList().ifEmpty { null }
}

/** The root database of a handle: the handle itself, as this runtime has no wrapped handles. */
fun rootDatabase(db: Database): Database = db

@JvmName("rootDatabaseExt")
fun Database.rootDatabase(): Database = this

fun primaryKeyManager(root: Database): PrimaryKeyManager = root.primaryKeyManager

@JvmName("primaryKeyManagerExt")
fun Database.primaryKeyManager(): PrimaryKeyManager = primaryKeyManager

fun Database.requirePrimaryKeyManager(): PrimaryKeyManager = primaryKeyManager

suspend fun <R> Database.useStatementAsync(query: RawQuery, block: suspend (PreparedStatement) -> R): R =
    DatabaseHelper.prepareAndUseStatement(this, query, block)

suspend fun <R> Database.prepareAndUseStatementAsync(query: RawQuery, block: suspend (PreparedStatement) -> R): R =
    DatabaseHelper.prepareAndUseStatement(this, query, block)

/**
 * A statement for SQL whose `IN (?)` placeholders are bound with `setArray`: it records the binds,
 * and on execution prepares the SQL with one placeholder per array element (SQLite has no arrays).
 */
internal class ListParamStatement private constructor(
    private val con: Connection,
    private val sql: String,
    private val dbType: Int,
) : InvocationHandler {

    private val binds = TreeMap<Int, Pair<Method, Array<Any?>>>()
    private val settings = mutableListOf<Pair<Method, Array<Any?>>>()
    private var real: PreparedStatement? = null

    private val connectionProxy = Proxy.newProxyInstance(javaClass.classLoader,
        arrayOf(Connection::class.java)) { _, method, args ->
        if (method.name == "createArrayOf") {
            val elements = args[1] as Array<*>
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(java.sql.Array::class.java)) { _, m, _ ->
                when (m.name) {
                    "getArray" -> elements
                    "getBaseTypeName" -> args[0]
                    else -> throw UnsupportedOperationException(m.name)
                }
            }
        } else {
            method.invoke(con, *(args ?: emptyArray()))
        }
    } as Connection

    override fun invoke(proxy: Any, method: Method, args: Array<Any?>?): Any? {
        val a = args ?: emptyArray()
        return when {
            method.declaringClass == PreparedStatement::class.java && method.name.startsWith("set") -> {
                binds[a[0] as Int] = method to a
                null
            }
            method.name == "clearParameters" -> binds.clear()
            method.name == "getConnection" -> connectionProxy
            method.name.startsWith("set") && real == null -> {
                settings += method to a
                null
            }
            method.name in EXECUTE && a.isEmpty() -> method.invoke(prepare(), *a)
            method.name == "close" -> real?.close()
            else -> method.invoke(real ?: prepare(), *a)
        }
    }

    private fun prepare(): PreparedStatement {
        real?.close()
        val expanded = StringBuilder()
        val values = mutableListOf<Pair<Method?, Array<Any?>>>()
        var index = 0
        var inString = false
        for (c in sql) {
            if (c == '\'') inString = !inString
            if (c != '?' || inString) {
                expanded.append(c)
                continue
            }
            val bind = binds[++index]
            val array = bind?.second?.getOrNull(1) as? java.sql.Array
            val list = array?.array as Array<*>?
            if (list == null) {
                expanded.append('?')
                values += (bind?.first) to (bind?.second ?: emptyArray())
            } else if (list.isEmpty() && dbType == 2) {
                // PostgreSQL has no empty IN (): a query of no rows of the list's type stands in
                expanded.append("SELECT CAST(NULL AS ${array.baseTypeName}) WHERE FALSE")
            } else {
                expanded.append(list.joinToString(",") { "?" })
                list.forEach { values += null to arrayOf(0, it) }
            }
        }
        val stmt = con.prepareStatement(expanded.toString())
        settings.forEach { (method, args) -> method.invoke(stmt, *args) }
        values.forEachIndexed { i, (method, args) ->
            if (method == null) stmt.setObject(i + 1, args.getOrNull(1))
            else method.invoke(stmt, i + 1, *args.drop(1).toTypedArray())
        }
        real = stmt
        return stmt
    }

    companion object {
        private val EXECUTE = setOf("executeQuery", "executeUpdate", "execute", "executeLargeUpdate")

        fun prepare(con: Connection, sql: String, dbType: Int): PreparedStatement = Proxy.newProxyInstance(
            ListParamStatement::class.java.classLoader, arrayOf(PreparedStatement::class.java),
            ListParamStatement(con, sql, dbType)) as PreparedStatement
    }
}

val Database.rootDatabase: Database get() = this
