// Stand-in for the maker's database runtime (not served anywhere): live flows of a repository.
// See README, "stubs/".
package com.mineza.door.flow

import com.mineza.door.DoorDatabaseRepository
import io.github.aakira.napier.Napier
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * Emits what the local flow emits; when collected, runs [fetch] once beside it (to pull rows from
 * the server into the local database, which the local flow then shows). A failed fetch is logged
 * and the local flow goes on.
 */
class FlowHelper(val repo: DoorDatabaseRepository) {

    fun <T> withRepoFallback(localFlow: Flow<T>, fetch: suspend () -> Unit): Flow<T> = flow {
        coroutineScope {
            launch {
                try {
                    fetch()
                } catch (e: Exception) {
                    Napier.e(e, "DoorLog") { "$repo: repoHttpRequestWithFallback: exception in flow fetch" }
                }
            }
            emitAll(localFlow)
        }
    }

    fun <T> makeFlow(localFlow: Flow<T>, fetch: suspend () -> Unit) = withRepoFallback(localFlow, fetch)
    fun <T> wrap(localFlow: Flow<T>, fetch: suspend () -> Unit) = withRepoFallback(localFlow, fetch)
    fun <T> transformFlow(localFlow: Flow<T>, fetch: suspend () -> Unit) = withRepoFallback(localFlow, fetch)
    fun <T> withRemoteLoad(localFlow: Flow<T>, fetch: suspend () -> Unit) = withRepoFallback(localFlow, fetch)
    fun <T> wrapWithReplication(localFlow: Flow<T>, fetch: suspend () -> Unit) = withRepoFallback(localFlow, fetch)
    fun <T> repoWithLiveData(localFlow: Flow<T>, fetch: suspend () -> Unit) = withRepoFallback(localFlow, fetch)
    fun <T> replicateFlow(localFlow: Flow<T>, fetch: suspend () -> Unit) = withRepoFallback(localFlow, fetch)
    fun <T> withReplication(localFlow: Flow<T>, fetch: suspend () -> Unit) = withRepoFallback(localFlow, fetch)
    fun <T> repoFlow(localFlow: Flow<T>, fetch: suspend () -> Unit) = withRepoFallback(localFlow, fetch)
    fun <T> repoHttpRequestWithFallback(localFlow: Flow<T>, fetch: suspend () -> Unit) = withRepoFallback(localFlow, fetch)
}

typealias RepoHelper = FlowHelper
