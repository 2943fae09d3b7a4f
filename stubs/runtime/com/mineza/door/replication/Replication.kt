// Stand-in for the maker's database runtime (not served anywhere): storing what the server sends,
// and running a repository's requests and local writes. See README, "stubs/".
package com.mineza.door.replication

import com.mineza.door.DoorDatabaseRepository
import com.mineza.door.db.Database
import io.github.aakira.napier.Napier
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.URLBuilder
import io.ktor.http.isSuccess
import io.ktor.http.takeFrom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Stores what the server answered: every JSON object in the body (at any depth) that carries all
 * the columns of a local table (names compared without case) is upserted into that table, all in
 * one transaction; the tables written are then notified. Where the [ROWS_HEADER] header names more
 * rows (those of the tables the server's query read), they are fetched first and stored in that
 * same transaction, with the same notice. A status that is not a success throws.
 */
suspend fun replicateHttpResponse(db: Database, response: HttpResponse, json: Json) {
    val rows = mutableListOf<JsonObject>()
    collectObjects(response, json, rows)
    response.headers[ROWS_HEADER]?.let { path ->
        collectObjects(response.call.client.get(URLBuilder(response.call.request.url).takeFrom(path).build()), json, rows)
    }
    val written = withContext(Dispatchers.IO) {
        db.openConnection().use { con ->
            val schema = if (db.dbType == 2) "public" else null
            val tables = con.metaData.getTables(null, schema, "%", arrayOf("TABLE")).use { rs ->
                buildList { while (rs.next()) add(rs.getString("TABLE_NAME")) }
            }.associateWith { table ->
                con.metaData.getColumns(null, schema, table, "%").use { rs ->
                    buildList { while (rs.next()) add(rs.getString("COLUMN_NAME")) }
                }
            }
            val upserts = mutableMapOf<String, String>()
            con.autoCommit = false
            try {
                val written = rows.mapNotNull { row ->
                    val keys = row.keys.associateBy { it.lowercase() }
                    val (table, columns) = tables.entries
                        .filter { (_, columns) -> columns.all { it.lowercase() in keys } }
                        .maxByOrNull { it.value.size } ?: return@mapNotNull null
                    val sql = upserts.getOrPut(table) { upsertSql(con, db.dbType, schema, table, columns) }
                    con.prepareStatement(sql).use { stmt ->
                        columns.forEachIndexed { i, column ->
                            stmt.setObject(i + 1, row[keys.getValue(column.lowercase())]?.toJdbc())
                        }
                        stmt.executeUpdate()
                    }
                    table
                }.toSet()
                con.commit()
                written
            } catch (e: Exception) {
                con.rollback()
                throw e
            }
        }
    }
    if (written.isNotEmpty()) db.notifyTables(written)
}

/** The response header in which the server names where the rows of the tables a method read can be had. */
const val ROWS_HEADER = "door-rows"

@JvmName("replicateHttpResponseExt")
suspend fun Database.replicateHttpResponse(response: HttpResponse, json: Json) =
    replicateHttpResponse(this, response, json)

private suspend fun collectObjects(response: HttpResponse, json: Json, into: MutableList<JsonObject>) {
    if (!response.status.isSuccess()) throw IllegalStateException("${response.call.request.url}: ${response.status}")
    val body = response.bodyAsText()
    if (body.isNotBlank()) collectObjects(json.parseToJsonElement(body), into)
}

private fun collectObjects(element: JsonElement, into: MutableList<JsonObject>) {
    when (element) {
        is JsonObject -> {
            into += element
            element.values.forEach { collectObjects(it, into) }
        }
        is JsonArray -> element.forEach { collectObjects(it, into) }
        else -> Unit
    }
}

private fun JsonElement.toJdbc(): Any? = when (this) {
    is JsonNull -> null
    is JsonPrimitive -> if (isString) content else booleanOrNull ?: longOrNull ?: doubleOrNull ?: content
    else -> toString()
}

private fun upsertSql(con: java.sql.Connection, dbType: Int, schema: String?, table: String, columns: List<String>): String {
    val insert = "INSERT INTO $table (${columns.joinToString()}) VALUES (${columns.joinToString { "?" }})"
    if (dbType == 1) return insert.replaceFirst("INSERT", "INSERT OR REPLACE")
    val keys = con.metaData.getPrimaryKeys(null, schema, table).use { rs ->
        buildList { while (rs.next()) add(rs.getString("COLUMN_NAME")) }
    }
    if (keys.isEmpty()) return insert
    val updates = (columns - keys.toSet()).joinToString { "$it = EXCLUDED.$it" }
    return "$insert ON CONFLICT (${keys.joinToString()}) DO " + (if (updates.isEmpty()) "NOTHING" else "UPDATE SET $updates")
}

/** Runs a request; a failure is logged and the caller answers from the local database. */
inline fun DoorDatabaseRepository.replicateHttpRequestCatchAndLog(path: String, block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        Napier.e(e, "DoorLog") { "$this: repoHttpRequestWithFallback: exception for $path" }
    }
}

/** Runs a request; a failure is logged and rethrown. */
inline fun DoorDatabaseRepository.replicateHttpRequestOrThrow(path: String, block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        Napier.e(e, "DoorLog") { "$this: repoHttpRequestWithFallback: exception for $path" }
        throw e
    }
}

/** Runs a local write of [tableName] and notifies its listeners; returns the write's result. */
inline fun <R> withRepoChangeMonitor(repo: DoorDatabaseRepository, tableName: String, block: () -> R): R =
    block().also { repo.db.notifyTables(listOf(tableName)) }

suspend inline fun <R> withRepoChangeMonitorAsync(repo: DoorDatabaseRepository, tableName: String, block: suspend () -> R): R =
    block().also { repo.db.notifyTables(listOf(tableName)) }

@JvmName("withRepoChangeMonitorExt")
inline fun <R> DoorDatabaseRepository.withRepoChangeMonitor(tableName: String, block: () -> R): R =
    withRepoChangeMonitor(this, tableName, block)

@JvmName("withRepoChangeMonitorAsyncExt")
suspend inline fun <R> DoorDatabaseRepository.withRepoChangeMonitorAsync(tableName: String, block: suspend () -> R): R =
    withRepoChangeMonitorAsync(this, tableName, block)

suspend fun handleReplicationResponse(db: Database, response: HttpResponse, json: Json) =
    replicateHttpResponse(db, response, json)

suspend fun receiveReplicationsFromResponse(db: Database, response: HttpResponse, json: Json) =
    replicateHttpResponse(db, response, json)

inline fun <R> runLocalWriteSync(repo: DoorDatabaseRepository, tableName: String, block: () -> R): R =
    withRepoChangeMonitor(repo, tableName, block)

suspend inline fun <R> runLocalWrite(repo: DoorDatabaseRepository, tableName: String, block: suspend () -> R): R =
    withRepoChangeMonitorAsync(repo, tableName, block)

inline fun <R> executeWithFallback(repo: DoorDatabaseRepository, tableName: String, block: () -> R): R =
    withRepoChangeMonitor(repo, tableName, block)

suspend inline fun <R> executeWithFallbackAsync(repo: DoorDatabaseRepository, tableName: String, block: suspend () -> R): R =
    withRepoChangeMonitorAsync(repo, tableName, block)

/** The receiving and write wrappers under the names some repositories call them by. */
object RepoFallbackHelper {
    suspend fun processHttpResponse(db: Database, response: HttpResponse, json: Json) = replicateHttpResponse(db, response, json)
    suspend fun receiveHttpResponse(db: Database, response: HttpResponse, json: Json) = replicateHttpResponse(db, response, json)
    suspend fun receiveReplications(db: Database, response: HttpResponse, json: Json) = replicateHttpResponse(db, response, json)
    suspend fun receiveReplicationResponse(db: Database, response: HttpResponse, json: Json) = replicateHttpResponse(db, response, json)
    suspend fun storeResponse(db: Database, response: HttpResponse, json: Json) = replicateHttpResponse(db, response, json)
    suspend fun replicateResponse(db: Database, response: HttpResponse, json: Json) = replicateHttpResponse(db, response, json)

    inline fun replicateHttpRequestCatchAndLog(repo: DoorDatabaseRepository, path: String, block: () -> Unit) =
        repo.replicateHttpRequestCatchAndLog(path, block)

    inline fun <R> withRepoChangeMonitor(repo: DoorDatabaseRepository, tableName: String, block: () -> R) =
        com.mineza.door.replication.withRepoChangeMonitor(repo, tableName, block)
    inline fun <R> withTable(repo: DoorDatabaseRepository, tableName: String, block: () -> R) = withRepoChangeMonitor(repo, tableName, block)
    inline fun <R> withChangeMonitor(repo: DoorDatabaseRepository, tableName: String, block: () -> R) = withRepoChangeMonitor(repo, tableName, block)
    inline fun <R> callWithFallback(repo: DoorDatabaseRepository, tableName: String, block: () -> R) = withRepoChangeMonitor(repo, tableName, block)
    inline fun <R> runRepoFallbackSync(repo: DoorDatabaseRepository, tableName: String, block: () -> R) = withRepoChangeMonitor(repo, tableName, block)
    inline fun <R> handleRepoFallback(repo: DoorDatabaseRepository, tableName: String, block: () -> R) = withRepoChangeMonitor(repo, tableName, block)
    inline fun <R> runWithTableChange(repo: DoorDatabaseRepository, tableName: String, block: () -> R) = withRepoChangeMonitor(repo, tableName, block)

    suspend inline fun <R> withRepoChangeMonitorAsync(repo: DoorDatabaseRepository, tableName: String, block: suspend () -> R) =
        com.mineza.door.replication.withRepoChangeMonitorAsync(repo, tableName, block)
    suspend inline fun <R> withTableAsync(repo: DoorDatabaseRepository, tableName: String, block: suspend () -> R) = withRepoChangeMonitorAsync(repo, tableName, block)
    suspend inline fun <R> withChangeMonitorAsync(repo: DoorDatabaseRepository, tableName: String, block: suspend () -> R) = withRepoChangeMonitorAsync(repo, tableName, block)
    suspend inline fun <R> callWithFallbackAsync(repo: DoorDatabaseRepository, tableName: String, block: suspend () -> R) = withRepoChangeMonitorAsync(repo, tableName, block)
    suspend inline fun <R> runRepoFallback(repo: DoorDatabaseRepository, tableName: String, block: suspend () -> R) = withRepoChangeMonitorAsync(repo, tableName, block)
    suspend inline fun <R> repoHttpRequestWithFallback(repo: DoorDatabaseRepository, tableName: String, block: suspend () -> R) = withRepoChangeMonitorAsync(repo, tableName, block)
}
