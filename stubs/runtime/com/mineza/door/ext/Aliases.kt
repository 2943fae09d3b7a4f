// Stand-in for the maker's database runtime (not served anywhere): the names that the DAOs call
// it by in this package, handed on to the one implementation in com.mineza.door. See README, "stubs/".
package com.mineza.door.ext

import com.mineza.door.DoorDatabaseRepository
import com.mineza.door.RepositoryConfig
import com.mineza.door.db.Database
import com.mineza.door.replication.replicateHttpRequestCatchAndLog as catchAndLog
import com.mineza.door.replication.replicateHttpRequestOrThrow as orThrow
import com.mineza.door.replication.replicateHttpResponse
import com.mineza.door.replication.withRepoChangeMonitor
import com.mineza.door.replication.withRepoChangeMonitorAsync
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import kotlinx.serialization.json.Json

typealias RepoHttpHelper = com.mineza.door.http.RepoHttpHelper

suspend fun Database.storeReplicatedEntities(response: HttpResponse, json: Json) =
    replicateHttpResponse(this, response, json)

suspend inline fun <R> DoorDatabaseRepository.repoFallbackToDaoWithListenerAsync(tableName: String, block: suspend () -> R): R =
    withRepoChangeMonitorAsync(this, tableName, block)

inline fun <R> DoorDatabaseRepository.repoFallbackToDaoWithListener(tableName: String, block: () -> R): R =
    withRepoChangeMonitor(this, tableName, block)

suspend inline fun <R> DoorDatabaseRepository.doorWrapperAsync(tableName: String, block: suspend () -> R): R =
    withRepoChangeMonitorAsync(this, tableName, block)

inline fun <R> DoorDatabaseRepository.doorWrapperNonBlocking(tableName: String, block: () -> R): R =
    withRepoChangeMonitor(this, tableName, block)

suspend inline fun <R> doorLiteRepoInsertUpsertAsync(repo: DoorDatabaseRepository, tableName: String, block: suspend () -> R): R =
    withRepoChangeMonitorAsync(repo, tableName, block)

inline fun <R> doorLiteRepoInsertUpsertAsyncBlocking(repo: DoorDatabaseRepository, tableName: String, block: () -> R): R =
    withRepoChangeMonitor(repo, tableName, block)

fun HttpRequestBuilder.addNodeIdHeader(repo: DoorDatabaseRepository) = addRepoHeaders(repo)

fun HttpRequestBuilder.addRepoHeaders(repo: DoorDatabaseRepository) = com.mineza.door.http.addRepoHeaders(this, repo)

fun HttpRequestBuilder.setRepoUrl(config: RepositoryConfig, path: String) = com.mineza.door.http.setRepoUrl(this, config, path)

suspend fun handleReplicationResponse(db: Database, response: HttpResponse, json: Json) =
    com.mineza.door.replication.replicateHttpResponse(db, response, json)

suspend fun Database.replicateHttpResponse(response: HttpResponse, json: Json) =
    com.mineza.door.replication.replicateHttpResponse(this, response, json)

inline fun DoorDatabaseRepository.replicateHttpRequestCatchAndLog(path: String, block: () -> Unit) =
    catchAndLog(path, block)

inline fun DoorDatabaseRepository.replicateHttpRequestOrThrow(path: String, block: () -> Unit) =
    orThrow(path, block)

inline fun <R> DoorDatabaseRepository.withRepoChangeMonitor(tableName: String, block: () -> R): R =
    com.mineza.door.replication.withRepoChangeMonitor(this, tableName, block)

suspend inline fun <R> DoorDatabaseRepository.withRepoChangeMonitorAsync(tableName: String, block: suspend () -> R): R =
    com.mineza.door.replication.withRepoChangeMonitorAsync(this, tableName, block)
