/*
 * Serves SiteTerms reads by first asking a remote server for matching rows, storing any replicated
 * rows in the local database, and then answering from localDao. getSiteTermsLive passes this fetch
 * to FlowHelper.repoFlow together with the local query flow, while findSiteTerms and
 * findActiveLangs run it inline before their local query. Any exception during the remote step is
 * logged and swallowed, so callers still get the local result when offline. insertSiteTermsList
 * writes only through localDao inside withRepoChangeMonitorAsync, and findActiveTermsByLang never
 * contacts the server.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.setRepoUrl
import com.mineza.door.ext.addRepoHeaders
import com.mineza.door.replication.withRepoChangeMonitorAsync
import io.github.aakira.napier.Napier
import com.mineza.door.DatabaseRepository
import com.mineza.door.db.Database
import com.mineza.door.flow.FlowHelper
import com.mineza.door.replication.receiveReplicationsFromResponse
import com.mineza.door.replication.withRepoChangeMonitor
import com.mineza.lib.db.entities.SiteTerms
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.builtins.serializer

class SiteTermsDao_Repo(val db: Database,
                        val repoContext: DatabaseRepository,
                        val localDao: SiteTermsDao,
                        val httpClient: HttpClient,
                        retryDelay: Long,
                        clientId: String) : SiteTermsDao() {

    /**
     * Built from repoContext and used only by getSiteTermsLive to join the remote fetch with the
     * local flow.
     */
    private val requestHelper = FlowHelper(repoContext)

    
    override fun getSiteTermsLive(activeFlag: Int): Flow<List<SiteTerms>> {
        // The returned flow comes from the local query; the block only fetches rows and hands them
        // to receiveReplicationsFromResponse, so nothing from the response is returned directly.
        return requestHelper.repoFlow(localDao.getSiteTermsLive(activeFlag)) {
            val _repo = repoContext
            val _repoPath = "SiteTermsDao/getSiteTermsLive"
            try {
                val _response = httpClient.get {
                    setRepoUrl(repoContext.config, "SiteTermsDao/getSiteTermsLive")
                    addRepoHeaders(repoContext)
                    // The no-store header asks that the response not be served from a cache, so
                    // each request reaches the server for current rows.
                    header("cache-control", "no-store")
                    // The Int is JSON-encoded before being sent as a query parameter, so an
                    // activeFlag of 1 goes out as the text 1.
                    parameter("activeFlag", repoContext.config.json.encodeToString(Int.serializer(), activeFlag))
                }
                receiveReplicationsFromResponse(db, _response, repoContext.config.json)
            }catch(e: Exception) {
                Napier.e(e, "DoorLog") { "$_repo: repoHttpRequestWithFallback: exception for $_repoPath" }
            }
        }
    }
    
    override suspend fun findSiteTerms(activeOnly: Int): List<SiteTerms> {
        val _repo = repoContext
        val _repoPath = "SiteTermsDao/findSiteTerms"
        try {
            val _response = httpClient.get {
                setRepoUrl(repoContext.config, "SiteTermsDao/findSiteTerms")
                addRepoHeaders(repoContext)
                header("cache-control", "no-store")
                // activeOnly is sent under the name activeFlag, the same parameter name
                // getSiteTermsLive uses.
                parameter("activeFlag", repoContext.config.json.encodeToString(Int.serializer(), activeOnly))
            }
            receiveReplicationsFromResponse(db, _response, repoContext.config.json)
        }catch(e: Exception) {
            Napier.e(e, "DoorLog") { "$_repo: repoHttpRequestWithFallback: exception for $_repoPath" }
        }
        // Queried after the replication step, so rows received above are already in the local
        // table.
        return localDao.findSiteTerms(activeOnly)
    }

    override suspend fun insertSiteTermsList(terms: List<SiteTerms>) {
        // The local insert runs inside withRepoChangeMonitorAsync, which is given the SiteTerms
        // table name.
        withRepoChangeMonitorAsync(repoContext, "SiteTerms") {
            localDao.insertSiteTermsList(terms)
        }
    }

    override suspend fun findActiveLangs(active: Int): List<String> {
        val _repo = repoContext
        val _repoPath = "SiteTermsDao/findActiveLangs"
        try {
            val _response = httpClient.get {
                setRepoUrl(repoContext.config, "SiteTermsDao/findActiveLangs")
                addRepoHeaders(repoContext)
                header("cache-control", "no-store")
                parameter("active", repoContext.config.json.encodeToString(Int.serializer(), active))
            }
            receiveReplicationsFromResponse(db, _response, repoContext.config.json)
        }catch(e: Exception) {
            Napier.e(e, "DoorLog") { "$_repo: repoHttpRequestWithFallback: exception for $_repoPath" }
        }
        return localDao.findActiveLangs(active)
    }
    
    /**
     * Local only: no request is made, so results reflect only what earlier calls have already
     * replicated.
     */
    override suspend fun findActiveTermsByLang(systemLocale: String): SiteTerms? {
        return localDao.findActiveTermsByLang(systemLocale)
    }

}
