/*
 * Implements the CourseBlock DAO as a repository in front of localDao. Remote reads send an HTTP
 * GET with each argument JSON-encoded as a query parameter and a "no-store" cache header, then
 * replicate the response into localDb. After that, results come from localDao. Flow reads wrap the
 * local flow with flowHelper, and the paging read wraps the local paging source with
 * DoorPagingSource, each passing the same fetch-and-replicate block. Writes run the local DAO call
 * inside runLocalWrite or runLocalWriteSync for the "CourseBlock" table. Fetch failures are logged
 * through Napier and swallowed, except in the paging source, where they are rethrown.
 */
package com.mineza.core.db.dao

import com.mineza.shared.db.composites.CourseBlockUidAndClazzUid
import com.mineza.shared.db.composites.CourseBlockWithDetails
import com.mineza.shared.db.composites.CourseBlockWithExpanded
import io.github.aakira.napier.Napier
import androidx.paging.PagingSource
import com.mineza.door.DoorDatabaseRepository
import com.mineza.door.db.DoorDatabase
import com.mineza.door.flow.FlowHelper
import com.mineza.door.http.configureRequest
import com.mineza.door.http.configureRequestDatabase
import com.mineza.door.paging.DoorPagingSource
import com.mineza.door.replication.replicateHttpResponse
import com.mineza.door.replication.runLocalWrite
import com.mineza.door.replication.runLocalWriteSync
import com.mineza.lib.db.composites.CourseBlockAndClazzUid
import com.mineza.lib.db.composites.CourseBlockWithClazz
import com.mineza.lib.db.composites.CourseBlockWithEntity
import com.mineza.shared.db.entities.CourseBlock
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * localDb receives replicated rows, database supplies the request configuration and JSON codec,
 * and localDao answers every query, so reads return only what is stored locally.
 */
class CourseBlockDao_Repo(
    val localDb: DoorDatabase,
    val database: DoorDatabaseRepository,
    val localDao: CourseBlockDao,
    val httpClient: HttpClient,
    timeoutMillis: Long,
    baseUrl: String
) : CourseBlockDao() {

    /**
     * Built from the same repository that configures requests, so flow transformation and HTTP
     * calls share one configuration.
     */
    private val flowHelper = FlowHelper(database)

    override fun findCourseBlockByAssignmentUid(assignmentUid: Long): Flow<CourseBlock?> {
        // The local flow is handed over unchanged together with a block that fetches from the
        // server; rows the block replicates reach localDb, which the wrapped flow reads from.
        return flowHelper.transformFlow(localDao.findCourseBlockByAssignmentUid(assignmentUid)) {
            val functionName = "CourseBlockDao/findCourseBlockByAssignmentUid"
            try {
                val response = httpClient.get {
                    configureRequest(database.config, functionName)
                    configureRequestDatabase(database)
                    header("cache-control", "no-store")
                    // Arguments are sent as JSON text, so assignmentUid 42 becomes the parameter
                    // value "42".
                    parameter("assignmentUid", database.config.json.encodeToString(Long.serializer(), assignmentUid))
                }
                // Writes the server's rows into localDb rather than returning them; the caller
                // sees them only through local queries.
                replicateHttpResponse(localDb, response, database.config.json)
            } catch (e: Exception) {
                // The exception is logged and dropped, so the flow keeps serving whatever is
                // already stored locally.
                Napier.e(e, "DoorLog", FindCourseBlockByAssignmentUidLog(database, functionName))
            }
        }
    }

    /**
     * The remote fetch runs first so that the local query below can include freshly replicated
     * rows.
     */
    override suspend fun findAllCourseBlockByClazzUidAsync(clazzUid: Long, includeInactive: Boolean): List<CourseBlockWithClazz> {
        val functionName = "CourseBlockDao/findAllCourseBlockByClazzUidAsync"
        try {
            val response = httpClient.get {
                configureRequest(database.config, functionName)
                configureRequestDatabase(database)
                header("cache-control", "no-store")
                parameter("clazzUid", database.config.json.encodeToString(Long.serializer(), clazzUid))
                parameter("includeInactive", database.config.json.encodeToString(Boolean.serializer(), includeInactive))
            }
            replicateHttpResponse(localDb, response, database.config.json)
        } catch (e: Exception) {
            // On any failure this falls through to the local query, so the caller gets local data
            // instead of an exception.
            Napier.e(e, "DoorLog", FindAllCourseBlockByClazzUidAsyncOrThrowLog(database, functionName))
        }
        return localDao.findAllCourseBlockByClazzUidAsync(clazzUid, includeInactive)
    }

    override fun findAllCourseBlockByClazzUidAsPagingSource(clazzUid: Long, uids: List<Long>, includeInactive: Boolean, includeHidden: Boolean, currentTime: Long): PagingSource<Int, CourseBlockWithExpanded> {
        // The local paging source does the actual paging; the block's single argument is ignored,
        // so every call sends the same request.
        return DoorPagingSource(database, "CourseBlockDao/findAllCourseBlockByClazzUidAsPagingSource",
            localDao.findAllCourseBlockByClazzUidAsPagingSource(clazzUid, uids, includeInactive, includeHidden, currentTime)) { _ ->
            val functionName = "CourseBlockDao/findAllCourseBlockByClazzUidAsPagingSource"
            try {
                val response = httpClient.get {
                    configureRequest(database.config, functionName)
                    configureRequestDatabase(database)
                    header("cache-control", "no-store")
                    parameter("clazzUid", database.config.json.encodeToString(Long.serializer(), clazzUid))
                    // The whole list goes in one parameter as a JSON array, e.g. uids 1 and 2
                    // become "[1,2]"; an empty list becomes "[]".
                    parameter("uids", database.config.json.encodeToString(ListSerializer(Long.serializer()), uids))
                    parameter("includeInactive", database.config.json.encodeToString(Boolean.serializer(), includeInactive))
                    parameter("includeHidden", database.config.json.encodeToString(Boolean.serializer(), includeHidden))
                    parameter("currentTime", database.config.json.encodeToString(Long.serializer(), currentTime))
                }
                replicateHttpResponse(localDb, response, database.config.json)
            } catch (e: Exception) {
                Napier.e(e, "DoorLog", FindAllCourseBlockByClazzUidAsPagingSourceOrThrowLog(database, functionName))
                // Unlike the other remote reads, the failure leaves the block and reaches
                // DoorPagingSource.
                throw e
            }
        }
    }

    override suspend fun updateCourseBlocksForClazz(clazzUid: Long, hide: Boolean, lastModified: Long) {
        // Only the local DAO is called inside runLocalWrite, tagged with the table name
        // "CourseBlock".
        runLocalWrite(database, "CourseBlock") {
            localDao.updateCourseBlocksForClazz(clazzUid, hide, lastModified)
        }
    }

    override suspend fun replaceCourseBlocks(entityList: List<CourseBlock>) {
        runLocalWrite(database, "CourseBlock") {
            localDao.replaceCourseBlocks(entityList)
        }
    }

    override fun findTitleByUidAsFlow(uid: Long): Flow<String?> {
        // No server request here; the title flow reflects only rows already in localDb.
        return localDao.findTitleByUidAsFlow(uid)
    }

    override fun findByUidAsyncAsFlow(uid: Long): Flow<CourseBlock?> {
        return flowHelper.transformFlow(localDao.findByUidAsyncAsFlow(uid)) {
            val functionName = "CourseBlockDao/findByUidAsyncAsFlow"
            try {
                val response = httpClient.get {
                    configureRequest(database.config, functionName)
                    configureRequestDatabase(database)
                    header("cache-control", "no-store")
                    parameter("uid", database.config.json.encodeToString(Long.serializer(), uid))
                }
                replicateHttpResponse(localDb, response, database.config.json)
            } catch (e: Exception) {
                Napier.e(e, "DoorLog", FindByUidAsyncAsFlowLog(database, functionName))
            }
        }
    }

    /**
     * The result is null when neither the fetch nor earlier replication has stored a matching row
     * locally.
     */
    override suspend fun findCourseBlockAndClazzUidByDiscussionPostUid(postUid: Long): CourseBlockUidAndClazzUid? {
        val functionName = "CourseBlockDao/findCourseBlockAndClazzUidByDiscussionPostUid"
        try {
            val response = httpClient.get {
                configureRequest(database.config, functionName)
                configureRequestDatabase(database)
                header("cache-control", "no-store")
                parameter("postUid", database.config.json.encodeToString(Long.serializer(), postUid))
            }
            replicateHttpResponse(localDb, response, database.config.json)
        } catch (e: Exception) {
            Napier.e(e, "DoorLog", FindCourseBlockAndClazzUidByDiscussionPostUidLog(database, functionName))
        }
        return localDao.findCourseBlockAndClazzUidByDiscussionPostUid(postUid)
    }

    /**
     * Answered from localDb only, with no server request.
     */
    override suspend fun findUidAsyncAsLong(uid: Long): Long {
        return localDao.findUidAsyncAsLong(uid)
    }

    override fun findByUidAsFlow(uid: Long): Flow<CourseBlock?> {
        return flowHelper.transformFlow(localDao.findByUidAsFlow(uid)) {
            val functionName = "CourseBlockDao/findByUidAsFlow"
            try {
                val response = httpClient.get {
                    configureRequest(database.config, functionName)
                    configureRequestDatabase(database)
                    header("cache-control", "no-store")
                    parameter("uid", database.config.json.encodeToString(Long.serializer(), uid))
                }
                replicateHttpResponse(localDb, response, database.config.json)
            } catch (e: Exception) {
                Napier.e(e, "DoorLog", FindByUidAsFlowLog(database, functionName))
            }
        }
    }

    override suspend fun insertCourseBlockAsync(courseBlock: CourseBlock): Long {
        return runLocalWrite(database, "CourseBlock") {
            localDao.insertCourseBlockAsync(courseBlock)
        }
    }

    override  fun insertCourseBlock(courseBlock: CourseBlock): Long {
        // Non-suspending variant: runLocalWriteSync blocks the caller and returns the id produced
        // by the local insert.
        return runLocalWriteSync(database, "CourseBlock") {
            localDao.insertCourseBlock(courseBlock)
        }
    }

    // Local only: these answer from rows already replicated into the local database.
    override suspend fun findAllWithDetailsByClazzUid(clazzUid: Long, includeInactive: Boolean): List<CourseBlockWithDetails> {
        return localDao.findAllWithDetailsByClazzUid(clazzUid, includeInactive)
    }

    override suspend fun updateActiveAndLct(uid: Long, active: Boolean, lct: Long) {
        runLocalWrite(database, "CourseBlock") {
            localDao.updateActiveAndLct(uid, active, lct)
        }
    }

    override fun findLiveByUidSecondary(uid: Long): Flow<CourseBlock?> {
        return localDao.findLiveByUidSecondary(uid)
    }
}
