/*
 * Backs course group member reads with a server pull and guards writes with a change monitor. Each
 * read sends a GET to the repository endpoint, passes the response to
 * RepoFallbackHelper.receiveReplicationResponse with db, and then answers from localDao. The Flow
 * variant hands that same request to FlowHelper.repoWithLiveData as a block, next to the local
 * flow. Writes run the matching localDao call inside RepoFallbackHelper's change monitor, tagged
 * with the "CourseGroupMember" table name.
 */
package com.mineza.core.db.dao

import io.ktor.client.request.parameter
import io.ktor.client.request.header
import com.mineza.door.DatabaseRepository
import com.mineza.door.http.RepoHttpHelper
import com.mineza.door.flow.FlowHelper
import com.mineza.door.replication.RepoFallbackHelper
import com.mineza.door.db.Database
import com.mineza.lib.db.entities.CourseGroupMember
import com.mineza.shared.db.entities.CourseGroupMemberDetails
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMessageBuilder
import io.ktor.http.HttpMethod
import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.builtins.serializer

/**
 * Holds three collaborators: db receives replicated responses, dbImpl supplies config, JSON and
 * node identity, and localDao answers every query and write.
 */
class CourseGroupMemberDao_Repo(val db: Database, val dbImpl: DatabaseRepository, val localDao: CourseGroupMemberDao, val httpClient: HttpClient, clientId: Long, endpoint: String) : CourseGroupMemberDao() {
    
    /**
     * Built once from dbImpl and used only by the Flow query.
     */
    private val repoHelper: FlowHelper = FlowHelper(dbImpl)
    
    override suspend fun findByCourseGroupSetAndClazz(cgsUid: Long, clazzUid: Long, time: Long, activeFilter: Int, accountPersonUid: Long) : List<CourseGroupMemberDetails>{
        // Used only in the log message, so a failed call can be traced to this DAO method.
        val _requestName = "CourseGroupMemberDao/findByCourseGroupSetAndClazz"
        // Pull the latest data from the server into the local database; on failure the local data is used as is
        try {
            val _builder = HttpRequestBuilder()
            RepoHttpHelper.setRepoUrl(_builder, dbImpl.config, "CourseGroupMemberDao/findByCourseGroupSetAndClazz")
            RepoHttpHelper.addNodeIdHeader(_builder, dbImpl)
            // Asks that the response not be stored or served from a cache, so every call goes out
            // for fresh data.
            _builder.header("cache-control", "no-store")
            // Each argument is JSON-encoded with the configured Json, so a Long such as 42 is sent
            // as the text 42.
            _builder.parameter("cgsUid", dbImpl.config.json.encodeToString(Long.serializer(), cgsUid))
            _builder.parameter("clazzUid", dbImpl.config.json.encodeToString(Long.serializer(), clazzUid))
            _builder.parameter("time", dbImpl.config.json.encodeToString(Long.serializer(), time))
            _builder.parameter("activeFilter", dbImpl.config.json.encodeToString(Int.serializer(), activeFilter))
            _builder.parameter("accountPersonUid", dbImpl.config.json.encodeToString(Long.serializer(), accountPersonUid))
            _builder.method = HttpMethod.Get
            // Any exception thrown from here down to the receive step is caught below and does not
            // reach the caller.
            val _response = HttpStatement(_builder, httpClient).execute()
            RepoFallbackHelper.receiveReplicationResponse(db, _response, dbImpl.config.json)
        }catch(e: Exception){
            // The failure is logged and then dropped, so callers get no error and see only local
            // data.
            Napier.e(e, "DoorLog") { "${dbImpl}: repoHttpRequestWithFallback: exception for $_requestName" }
        }
        
        // This runs only after the request has finished or failed, so rows the response wrote to
        // db can already appear in the result.
        return localDao.findByCourseGroupSetAndClazz(cgsUid, clazzUid, time, activeFilter, accountPersonUid)
    }

    override fun findByCourseGroupSetAndClazzAsFlow(cgsUid: Long, clazzUid: Long, time: Long, activeFilter: Int, accountPersonUid: Long) : Flow<List<CourseGroupMemberDetails>>{
        // The local flow is the data source; the block repeats the suspend variant's request, and
        // FlowHelper decides when it runs.
        return repoHelper.repoWithLiveData(localDao.findByCourseGroupSetAndClazzAsFlow(cgsUid, clazzUid, time, activeFilter, accountPersonUid)) {
            // Uses the same name as the suspend variant, so log lines from the two cannot be told
            // apart.
            val _requestName = "CourseGroupMemberDao/findByCourseGroupSetAndClazz"
            try {
                val _builder = HttpRequestBuilder()
                RepoHttpHelper.setRepoUrl(_builder, dbImpl.config, "CourseGroupMemberDao/findByCourseGroupSetAndClazz")
                RepoHttpHelper.addNodeIdHeader(_builder, dbImpl)
                _builder.header("cache-control", "no-store")
                _builder.parameter("cgsUid", dbImpl.config.json.encodeToString(Long.serializer(), cgsUid))
                _builder.parameter("clazzUid", dbImpl.config.json.encodeToString(Long.serializer(), clazzUid))
                _builder.parameter("time", dbImpl.config.json.encodeToString(Long.serializer(), time))
                _builder.parameter("activeFilter", dbImpl.config.json.encodeToString(Int.serializer(), activeFilter))
                _builder.parameter("accountPersonUid", dbImpl.config.json.encodeToString(Long.serializer(), accountPersonUid))
                _builder.method = HttpMethod.Get
                val _response = HttpStatement(_builder, httpClient).execute()
                RepoFallbackHelper.receiveReplicationResponse(db, _response, dbImpl.config.json)
            }catch(e: Exception){
                Napier.e(e, "DoorLog") { "${dbImpl}: repoHttpRequestWithFallback: exception for $_requestName" }
            }
        }
    }

    override suspend fun replaceCourseGroupMembers(entities: List<CourseGroupMember>){
        // Wraps the local replace in the monitor for the "CourseGroupMember" table; nothing is
        // sent to the server here.
        RepoFallbackHelper.withRepoChangeMonitorAsync(dbImpl, "CourseGroupMember") {
            localDao.replaceCourseGroupMembers(entities)
        }
    }

    override suspend fun insertAsync(entity: CourseGroupMember): Long{
        // The value comes back through withRepoChangeMonitorAsync; the block yields what
        // localDao.insertAsync returns.
        return RepoFallbackHelper.withRepoChangeMonitorAsync(dbImpl, "CourseGroupMember") {
            localDao.insertAsync(entity)
        }
    }

    override fun insert(entity: CourseGroupMember): Long{
        // Blocking counterpart using the non-suspend monitor. It returns whatever
        // localDao.insert returns.
        return RepoFallbackHelper.withRepoChangeMonitor(dbImpl, "CourseGroupMember") {
            localDao.insert(entity)
        }
    }
}
