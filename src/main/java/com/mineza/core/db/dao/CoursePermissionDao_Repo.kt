/*
 * Serves course-permission queries by first pulling matching rows from a remote endpoint into the
 * local database, then answering from the local DAO, and sends writes to the local DAO only. Every
 * read builds an HTTP GET whose path is the DAO name plus the method name, with each argument
 * JSON-encoded as a query parameter. The response goes through storeReplicatedEntities into
 * localDatabase before or alongside the local query, so the local result can include what the
 * server just sent. Flow reads wrap the local flow with flowHelper, and the paging read wraps the
 * local PagingSource with DoorPagingSource. Writes run inside withRepoChangeMonitorAsync under the
 * "CoursePermission" table name.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.withRepoChangeMonitor
import com.mineza.door.ext.replicateHttpRequestOrThrow
import com.mineza.door.ext.replicateHttpRequestCatchAndLog
import com.mineza.door.ext.storeReplicatedEntities
import com.mineza.door.ext.withRepoChangeMonitorAsync
import com.mineza.door.flow.FlowHelper
import com.mineza.door.http.addDoorHeaders
import com.mineza.door.http.setRepoUrl
import com.mineza.door.paging.DoorPagingSource
import com.mineza.lib.db.composites.AssignmentPermissions
import com.mineza.lib.db.composites.CoursePermissionWithPerson
import com.mineza.lib.db.composites.TriplePermissions
import com.mineza.model.db.composites.TwoPermissions
import com.mineza.lib.db.entities.CoursePermission
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.builtins.serializer

/**
 * Repository over CoursePermissionDao that pairs two database handles: localDatabase receives
 * stored HTTP responses, while database supplies the config, JSON instance, headers and request
 * helpers. All query logic stays in localDao; this class only adds the remote fetch and store step
 * around it.
 */
class CoursePermissionDao_Repo(
		val localDatabase: com.mineza.door.room.Database,
		val database: com.mineza.door.Database,
		val localDao: CoursePermissionDao,
		val httpClient: HttpClient,
		timeout: Long,
		baseUrl: String
) : CoursePermissionDao() {

	/**
	 * One helper shared by every Flow method, built from database, so all flow reads use the same
	 * fallback machinery.
	 */
	private val flowHelper = FlowHelper(database)

    /**
     * Remote data is fetched by the block passed to DoorPagingSource, while the page contents come
     * from localDao's own PagingSource. The page key given to the block is ignored, so each remote
     * call sends only clazzUid and includeDeleted.
     */
    override fun findByClazzUidAsPagingSource(clazzUid: Long, includeDeleted: Boolean): androidx.paging.PagingSource<Int, CoursePermissionWithPerson> {
        // The string passed here matches the endpoint path set below. Keep the two the same if the
        // method is renamed.
        return DoorPagingSource(database, "CoursePermissionDao/findByClazzUidAsPagingSource",
                localDao.findByClazzUidAsPagingSource(clazzUid, includeDeleted)
        ) { _ ->
			database.replicateHttpRequestOrThrow("CoursePermissionDao/findByClazzUidAsPagingSource") {
				val response = httpClient.get {
					setRepoUrl(database.config, "CoursePermissionDao/findByClazzUidAsPagingSource")
					addDoorHeaders(database)
					// Asks any HTTP cache along the way not to store the response, because the
					// data is held in the local database instead.
					header("cache-control", "no-store")
					// Arguments are JSON-encoded before being sent as parameters. For example,
					// clazzUid 42 becomes "42", and includeDeleted false becomes "false".
					parameter("clazzUid", database.config.json.encodeToString(Long.serializer(), clazzUid))
					parameter("includeDeleted", database.config.json.encodeToString(Boolean.serializer(), includeDeleted))
				}
				// Writes the entities from the response into the local database, so the local
				// PagingSource can pick them up.
				localDatabase.storeReplicatedEntities(response, database.config.json)
			}
		}
    }

	/**
	 * Suspending read. The remote fetch and store finish first, then the local lookup runs, so a
	 * row the server just sent is returned.
	 */
	override suspend fun findByUidAndClazzUid(uid: Long, clazzUid: Long): CoursePermission? {
		database.replicateHttpRequestCatchAndLog("CoursePermissionDao/findByUidAndClazzUid") {
			val response = httpClient.get {
				setRepoUrl(database.config, "CoursePermissionDao/findByUidAndClazzUid")
				addDoorHeaders(database)
				header("cache-control", "no-store")
				parameter("uid", database.config.json.encodeToString(Long.serializer(), uid))
				parameter("clazzUid", database.config.json.encodeToString(Long.serializer(), clazzUid))
			}
			localDatabase.storeReplicatedEntities(response, database.config.json)
		}

		// Runs after the replication block. It returns null when no row matches uid and clazzUid
		// locally.
		return localDao.findByUidAndClazzUid(uid, clazzUid)
	}

	/**
	 * Returns the local flow; the block passed to withRepoFallback carries the same remote fetch
	 * and store as the suspend variant.
	 */
	override fun findByUidAndClazzUidAsFlow(uid: Long, clazzUid: Long):
			Flow<CoursePermission?> {
		// The local flow is built here, before the remote block exists, and is handed to
		// flowHelper together with that block.
		return flowHelper.withRepoFallback(localDao.findByUidAndClazzUidAsFlow(uid,
				clazzUid)) {
			database.replicateHttpRequestCatchAndLog("CoursePermissionDao/findByUidAndClazzUidAsFlow") {
				val response = httpClient.get {
					setRepoUrl(database.config, "CoursePermissionDao/findByUidAndClazzUidAsFlow")
					addDoorHeaders(database)
					header("cache-control", "no-store")
					parameter("uid", database.config.json.encodeToString(Long.serializer(), uid))
					parameter("clazzUid", database.config.json.encodeToString(Long.serializer(), clazzUid))
				}
				localDatabase.storeReplicatedEntities(response, database.config.json)
			}
		}
	}

	/**
	 * Writes only to the local DAO; nothing in this method sends an HTTP request.
	 */
	override suspend fun upsert(entity: CoursePermission) {
		// The table name "CoursePermission" is passed so the change monitor is tied to the table
		// this write touches.
		database.withRepoChangeMonitorAsync("CoursePermission") {
			localDao.upsert(entity)
		}
	}

	/**
	 * Like upsert, this changes local rows under the same change monitor and makes no remote call.
	 */
	override suspend fun updatePermission(personUid: Long, enabled: Boolean, clazzUid: Long) {
		database.withRepoChangeMonitorAsync("CoursePermission") {
			localDao.updatePermission(personUid, enabled, clazzUid)
		}
	}

	/**
	 * Fetches and stores the server's data for this person and enrolment, then answers from the
	 * local DAO.
	 */
	override suspend fun userHasEnrolmentEditPermission(accountPersonUid: Long,
			clazzEnrolmentUid: Long): Boolean {
		database.replicateHttpRequestCatchAndLog("CoursePermissionDao/userHasEnrolmentEditPermission") {
			val response = httpClient.get {
				setRepoUrl(database.config, "CoursePermissionDao/userHasEnrolmentEditPermission")
				addDoorHeaders(database)
				header("cache-control", "no-store")
				parameter("accountPersonUid", database.config.json.encodeToString(Long.serializer(), accountPersonUid))
				parameter("clazzEnrolmentUid", database.config.json.encodeToString(Long.serializer(), clazzEnrolmentUid))
			}
			localDatabase.storeReplicatedEntities(response, database.config.json)
		}

		// The Boolean comes from the local query, which runs after the fetch-and-store step above.
		return localDao.userHasEnrolmentEditPermission(accountPersonUid, clazzEnrolmentUid)
	}

	/**
	 * Single-permission flow check. All three arguments, including the permission value, go to the
	 * server as separate parameters.
	 */
	override fun personHasPermissionWithClazzAsFlow2(accountPersonUid: Long, clazzUid: Long,
			permission: Long): Flow<Boolean> {
		return flowHelper.withRepoFallback(localDao.personHasPermissionWithClazzAsFlow2(accountPersonUid,
				clazzUid, permission)) {
			database.replicateHttpRequestCatchAndLog("CoursePermissionDao/personHasPermissionWithClazzAsFlow2") {
				val response = httpClient.get {
					setRepoUrl(database.config, "CoursePermissionDao/personHasPermissionWithClazzAsFlow2")
					addDoorHeaders(database)
					header("cache-control", "no-store")
					parameter("accountPersonUid", database.config.json.encodeToString(Long.serializer(), accountPersonUid))
					parameter("clazzUid", database.config.json.encodeToString(Long.serializer(), clazzUid))
					parameter("permission", database.config.json.encodeToString(Long.serializer(), permission))
				}
				localDatabase.storeReplicatedEntities(response, database.config.json)
			}
		}
	}

	/**
	 * Pair check. firstPermission and secondPermission are sent under those exact parameter names,
	 * while the Flow variant uses permission1 and permission2.
	 */
	override suspend fun personHasPermissionWithClazzPairAsync(accountPersonUid: Long,
			clazzUid: Long, firstPermission: Long, secondPermission: Long): TwoPermissions? {
		database.replicateHttpRequestCatchAndLog("CoursePermissionDao/personHasPermissionWithClazzPairAsync") {
			val response = httpClient.get {
				setRepoUrl(database.config, "CoursePermissionDao/personHasPermissionWithClazzPairAsync")
				addDoorHeaders(database)
				header("cache-control", "no-store")
				parameter("accountPersonUid", database.config.json.encodeToString(Long.serializer(), accountPersonUid))
				parameter("clazzUid", database.config.json.encodeToString(Long.serializer(), clazzUid))
				parameter("firstPermission", database.config.json.encodeToString(Long.serializer(), firstPermission))
				parameter("secondPermission", database.config.json.encodeToString(Long.serializer(), secondPermission))
			}
			localDatabase.storeReplicatedEntities(response, database.config.json)
		}

		// Result is read locally after replication and may be null, as the TwoPermissions? return
		// type allows.
		return localDao.personHasPermissionWithClazzPairAsync(accountPersonUid, clazzUid, firstPermission, secondPermission)
	}

	/**
	 * Three-permission flow variant: five arguments are encoded and sent, then the local flow
	 * supplies the TriplePermissions value.
	 */
	override fun personHasPermissionWithClazzTripleAsFlow(accountPersonUid: Long, clazzUid: Long,
				permission1: Long, permission2: Long, permission3: Long):
				Flow<TriplePermissions?> {
				return flowHelper.withRepoFallback(localDao.personHasPermissionWithClazzTripleAsFlow(accountPersonUid, clazzUid,
						permission1, permission2, permission3)) {
					database.replicateHttpRequestCatchAndLog("CoursePermissionDao/personHasPermissionWithClazzTripleAsFlow") {
						val response = httpClient.get {
							setRepoUrl(database.config, "CoursePermissionDao/personHasPermissionWithClazzTripleAsFlow")
							addDoorHeaders(database)
							header("cache-control", "no-store")
							parameter("accountPersonUid", database.config.json.encodeToString(Long.serializer(), accountPersonUid))
							parameter("clazzUid", database.config.json.encodeToString(Long.serializer(), clazzUid))
							parameter("permission1", database.config.json.encodeToString(Long.serializer(), permission1))
							parameter("permission2", database.config.json.encodeToString(Long.serializer(), permission2))
							parameter("permission3", database.config.json.encodeToString(Long.serializer(), permission3))
						}
						localDatabase.storeReplicatedEntities(response, database.config.json)
					}
				}
			}

	/**
	 * Suspending single-permission check. The order is the same as the other suspend reads: fetch
	 * and store first, then the local Boolean query.
	 */
	override suspend fun personHasPermissionWithClazzAsync2(accountPersonUid: Long,
			clazzUid: Long, permission: Long): Boolean {
		database.replicateHttpRequestCatchAndLog("CoursePermissionDao/personHasPermissionWithClazzAsync2") {
			val response = httpClient.get {
				setRepoUrl(database.config, "CoursePermissionDao/personHasPermissionWithClazzAsync2")
				addDoorHeaders(database)
				header("cache-control", "no-store")
				parameter("accountPersonUid", database.config.json.encodeToString(Long.serializer(), accountPersonUid))
				parameter("clazzUid", database.config.json.encodeToString(Long.serializer(), clazzUid))
				parameter("permission", database.config.json.encodeToString(Long.serializer(), permission))
			}
			localDatabase.storeReplicatedEntities(response, database.config.json)
		}

		return localDao.personHasPermissionWithClazzAsync2(accountPersonUid, clazzUid, permission)
	}

	/**
	 * Flow counterpart of personHasPermissionWithClazzPairAsync. It uses the parameter names
	 * permission1 and permission2, so the server endpoint must expect these names.
	 */
	override fun personHasPermissionWithClazzPairAsFlow(accountPersonUid: Long, clazzUid: Long,
				permission1: Long, permission2: Long):
				Flow<TwoPermissions?> {
				return flowHelper.withRepoFallback(localDao.personHasPermissionWithClazzPairAsFlow(accountPersonUid, clazzUid,
						permission1, permission2)) {
					database.replicateHttpRequestCatchAndLog("CoursePermissionDao/personHasPermissionWithClazzPairAsFlow") {
						val response = httpClient.get {
							setRepoUrl(database.config, "CoursePermissionDao/personHasPermissionWithClazzPairAsFlow")
							addDoorHeaders(database)
							header("cache-control", "no-store")
							parameter("accountPersonUid", database.config.json.encodeToString(Long.serializer(), accountPersonUid))
							parameter("clazzUid", database.config.json.encodeToString(Long.serializer(), clazzUid))
							parameter("permission1", database.config.json.encodeToString(Long.serializer(), permission1))
							parameter("permission2", database.config.json.encodeToString(Long.serializer(), permission2))
						}
						localDatabase.storeReplicatedEntities(response, database.config.json)
					}
				}
			}

    /**
     * Keyed by submitterUid rather than clazzUid. It sends the two permission values and returns
     * the local AssignmentPermissions flow.
     */
    override fun userPermissionsForAssignmentSubmitterUid(accountPersonUid: Long, submitterUid: Long, permission1: Long, permission2: Long): Flow<AssignmentPermissions?> {
        // The remote step stores its response into localDatabase, the same path used by every
        // other read in this class.
        return flowHelper.withRepoFallback(localDao.userPermissionsForAssignmentSubmitterUid(accountPersonUid, submitterUid, permission1, permission2)) {
			database.replicateHttpRequestCatchAndLog("CoursePermissionDao/userPermissionsForAssignmentSubmitterUid") {
				val response = httpClient.get {
					setRepoUrl(database.config, "CoursePermissionDao/userPermissionsForAssignmentSubmitterUid")
					addDoorHeaders(database)
					header("cache-control", "no-store")
					parameter("accountPersonUid", database.config.json.encodeToString(Long.serializer(), accountPersonUid))
					parameter("submitterUid", database.config.json.encodeToString(Long.serializer(), submitterUid))
					parameter("permission1", database.config.json.encodeToString(Long.serializer(), permission1))
					parameter("permission2", database.config.json.encodeToString(Long.serializer(), permission2))
				}
				localDatabase.storeReplicatedEntities(response, database.config.json)
			}
		}
    }

}
