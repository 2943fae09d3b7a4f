// Stand-in for the maker's database runtime (not served anywhere): the names that the DAOs call
// it by in this package, handed on to the one implementation in com.mineza.door. See README, "stubs/".
package com.mineza.door.repository

import com.mineza.door.DoorDatabaseRepository
import com.mineza.door.db.Database
import com.mineza.door.replication.replicateHttpRequestCatchAndLog
import com.mineza.door.replication.replicateHttpRequestOrThrow
import com.mineza.door.replication.replicateHttpResponse
import com.mineza.door.replication.withRepoChangeMonitor
import com.mineza.door.replication.withRepoChangeMonitorAsync
import io.ktor.client.statement.HttpResponse
import kotlinx.serialization.json.Json

/**
 * Forwards each name that the DAOs call in this package to the same-named function in
 * com.mineza.door.replication, passing its arguments in the same order. withChangeMonitor and repo
 * both run their block under the suspending table-change monitor, while repoBlocking uses the
 * blocking one.
 */
typealias RepoFallbackHelper = com.mineza.door.replication.RepoFallbackHelper

suspend fun receiveResponse(db: Database, response: HttpResponse, json: Json) =
    replicateHttpResponse(db, response, json)

inline fun replicateHttpRequestCatchAndLog(repo: DoorDatabaseRepository, path: String, block: () -> Unit) =
    repo.replicateHttpRequestCatchAndLog(path, block)

inline fun replicateHttpRequestOrThrow(repo: DoorDatabaseRepository, path: String, block: () -> Unit) =
    repo.replicateHttpRequestOrThrow(path, block)

suspend inline fun <R> DoorDatabaseRepository.withChangeMonitor(tableName: String, block: suspend () -> R): R =
    withRepoChangeMonitorAsync(this, tableName, block)

suspend inline fun <R> repo(repo: DoorDatabaseRepository, tableName: String, block: suspend () -> R): R =
    withRepoChangeMonitorAsync(repo, tableName, block)

inline fun <R> repoBlocking(repo: DoorDatabaseRepository, tableName: String, block: () -> R): R =
    withRepoChangeMonitor(repo, tableName, block)

suspend fun Database.replicateHttpResponse(response: HttpResponse, json: Json) =
    com.mineza.door.replication.replicateHttpResponse(this, response, json)

inline fun <R> withRepoChangeMonitor(repo: DoorDatabaseRepository, tableName: String, block: () -> R): R =
    com.mineza.door.replication.withRepoChangeMonitor(repo, tableName, block)

suspend inline fun <R> withRepoChangeMonitorAsync(repo: DoorDatabaseRepository, tableName: String, block: suspend () -> R): R =
    com.mineza.door.replication.withRepoChangeMonitorAsync(repo, tableName, block)
