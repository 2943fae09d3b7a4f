// Stand-in for the maker's database runtime (not served anywhere): the names that the DAOs call
// it by in this package, handed on to the one implementation in com.mineza.door. See README, "stubs/".
package com.mineza.door.repo

import com.mineza.door.DoorDatabaseRepository
import com.mineza.door.replication.withRepoChangeMonitor
import com.mineza.door.replication.withRepoChangeMonitorAsync

typealias RepoFallbackHelper = com.mineza.door.replication.RepoFallbackHelper

suspend inline fun <R> DoorDatabaseRepository.withTableChangeAsync(tableName: String, block: suspend () -> R): R =
    withRepoChangeMonitorAsync(this, tableName, block)
