/*
 * Fronts a local SiteDao with a remote repository. Writes run the local dao inside
 * RepoFallbackHelper.runWithTableChange, tagged with the Site table. getSiteAsync first sends a
 * GET to the SiteDao/getSiteAsync path and passes the response to receiveReplications with db. It
 * then reads locally. An exception in the HTTP step is logged, and the local read still runs.
 * getSiteAsFlow wraps the local Flow with the same kind of request through FlowHelper. getAuthSalt
 * reads only locally.
 */
package com.mineza.core.db.dao

import com.mineza.door.DatabaseRepository
import com.mineza.door.database.Database
import com.mineza.door.ext.RepoHttpHelper
import com.mineza.door.flow.FlowHelper
import com.mineza.door.replication.RepoFallbackHelper
import com.mineza.lib.db.entities.SiteEntity
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import kotlinx.coroutines.flow.Flow

class SiteDao_Repo(
        val db: Database,
        val repo: DatabaseRepository,
        val dao: SiteDao,
        val client: HttpClient,
        clientId: Long,
        endpoint: String): SiteDao() {

    /**
     * Built from repo and used only by getSiteAsFlow.
     */
    private val flowHelper = FlowHelper(repo)

    override suspend fun updateSite(site: SiteEntity) {
        RepoFallbackHelper.runWithTableChange(repo, """Site""") {
            dao.updateSite(site)
        }
    }

    override suspend fun getSiteAsync(): SiteEntity? {
        try {
            val httpResult = HttpStatement(HttpRequestBuilder().apply {
                RepoHttpHelper.setRepoUrl(this, repo.config, "SiteDao/getSiteAsync")
                RepoHttpHelper.appendRepoAuthHeader(this, repo)
                // no-store tells HTTP caches not to keep the response, so each call asks the
                // server again.
                header("cache-control", "no-store")
                method = HttpMethod.Get
            }, client).execute()
            RepoFallbackHelper.receiveReplications(db, httpResult, repo.config.json)
        }catch(e: Exception) {
            Napier.e(e, "DoorLog") { "${repo}: repoHttpRequestWithFallback: exception for SiteDao/getSiteAsync" }
        }
        // Runs whether or not the request succeeded, so the result always comes from the local
        // dao.
        return dao.getSiteAsync()
    }

    /**
     * No request is made here; the salt comes only from the local dao.
     */
    override suspend fun getAuthSalt(): String? {
        return dao.getAuthSalt()
    }

    override fun getSiteAsFlow(): Flow<SiteEntity?> {
        // The local Flow supplies the values, and the lambda runs the request. Failures inside it
        // are logged under the DoorLog tag and not rethrown.
        return flowHelper.withReplication(dao.getSiteAsFlow()) {
            try {
                val httpResult = HttpStatement(HttpRequestBuilder().apply {
                    RepoHttpHelper.setRepoUrl(this, repo.config, "SiteDao/getSiteAsFlow")
                    RepoHttpHelper.appendRepoAuthHeader(this, repo)
                    header("cache-control", "no-store")
                    method = HttpMethod.Get
                }, client).execute()
                RepoFallbackHelper.receiveReplications(db, httpResult, repo.config.json)
            }catch(e: Exception) {
                Napier.e(e, "DoorLog") { "${repo}: repoHttpRequestWithFallback: exception for SiteDao/getSiteAsFlow" }
            }
        }
    }

    /**
     * Returns the Long produced by the local dao's insertSite inside the table-change block.
     */
    override suspend fun insertSite(site: SiteEntity): Long =
        RepoFallbackHelper.runWithTableChange(repo, "Site") { dao.insertSite(site) }

    override suspend fun upsertSite(site: SiteEntity) {
        RepoFallbackHelper.runWithTableChange(repo, "Site") { dao.upsertSite(site) }
    }
}
