/*
 * Implements the suspend function type that takes LoadParams, so it can be handed to paging code
 * as a step run before a load. Each call sends one GET through the repository's HTTP client and
 * replicates the response into the repository's db.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.door.http.addRepoHeaders
import com.mineza.door.http.setRepoUrl
import com.mineza.door.replication.replicateHttpResponse
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import kotlinx.serialization.builtins.serializer

/**
 * Pulls the person's deleted items from the server into the local database before a page loads; a
 * failed pull fails the load.
 */
internal class FindDeletedItemsForUserLambda(private val repo: DeletedItemDao_Repo, private val personUid: Long, private val showAll: Boolean)
        : suspend (PagingSource.LoadParams<Int>) -> Unit {
    override suspend fun invoke(params: PagingSource.LoadParams<Int>) {
        val json = repo.repository.config.json
        val response = repo.httpClient.get {
            setRepoUrl(repo.repository.config, "DeletedItemDao/findDeletedItemsForUser")
            addRepoHeaders(repo.repository)
            // no-store asks HTTP caches not to keep the response, so each load asks the server
            // again.
            header("cache-control", "no-store")
            // Both parameters are encoded with the repository's configured Json, so the Long and
            // the Boolean travel as their JSON text.
            parameter("personUid", json.encodeToString(Long.serializer(), personUid))
            parameter("showAll", json.encodeToString(Boolean.serializer(), showAll))
        }
        replicateHttpResponse(repo.db, response, json)
    }
}
