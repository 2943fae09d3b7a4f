// Stand-in for the maker's database runtime (not served anywhere): the names that the DAOs call
// it by in this package, handed on to the one implementation in com.mineza.door. See README, "stubs/".
package com.mineza.dblib.repo

import com.mineza.door.DoorDatabaseRepository
import com.mineza.door.replication.withRepoChangeMonitor
import com.mineza.door.replication.withRepoChangeMonitorAsync

suspend inline fun <R> executeWithFallbackAsync(repo: DoorDatabaseRepository, tableName: String, block: suspend () -> R): R =
    withRepoChangeMonitorAsync(repo, tableName, block)

inline fun <R> executeWithFallback(repo: DoorDatabaseRepository, tableName: String, block: () -> R): R =
    withRepoChangeMonitor(repo, tableName, block)
