// Stand-in for the maker's database runtime (not served anywhere): the names that the DAOs call
// it by in this package, handed on to the one implementation in com.mineza.door. See README, "stubs/".
package com.mineza.database.replication

import com.mineza.door.DoorDatabaseRepository
import com.mineza.door.db.Database
import io.ktor.client.statement.HttpResponse
import kotlinx.serialization.json.Json

suspend fun Database.replicateHttpResponse(response: HttpResponse, json: Json) =
    com.mineza.door.replication.replicateHttpResponse(this, response, json)

inline fun <R> DoorDatabaseRepository.withRepoChangeMonitor(tableName: String, block: () -> R): R =
    com.mineza.door.replication.withRepoChangeMonitor(this, tableName, block)

suspend inline fun <R> DoorDatabaseRepository.withRepoChangeMonitorAsync(tableName: String, block: suspend () -> R): R =
    com.mineza.door.replication.withRepoChangeMonitorAsync(this, tableName, block)
