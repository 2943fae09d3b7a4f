/*
 * Wraps another SystemPermissionDao and forwards every call to it unchanged, except inserts.
 * insertPermission first gives a permission with uid 0 a new key from the root database's primary
 * key manager. It then stamps lastModified with the current time and hands the entity to the
 * wrapped dao. Reads and flows are the wrapped dao's own results.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.rootDatabase
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.db.Database
import com.mineza.model.db.composites.PersonPermissionInfo
import com.mineza.model.db.composites.TwoPermissions
import com.mineza.model.db.entities.SystemPermissionEntity
import kotlinx.coroutines.flow.Flow

/**
 * _db is used only to reach the root database for key generation, while _dao does all the querying
 * and writing.
 */
class SystemPermissionDao_DoorWrapper(private val _db: Database, private val _dao: SystemPermissionDao): SystemPermissionDao() {
	override fun findByPersonUidLive(personUid: Long): Flow<SystemPermissionEntity?> {
		return _dao.findByPersonUidLive(personUid)
	}

	override suspend fun findByPersonUid(personUid: Long): SystemPermissionEntity? {
		return _dao.findByPersonUid(personUid)
	}

	override suspend fun hasPermission(personUid: Long, permission: Long): Boolean {
		return _dao.hasPermission(personUid, permission)
	}

	override fun hasPermissionLive(personUid: Long, permission: Long): Flow<Boolean> {
		return _dao.hasPermissionLive(personUid, permission)
	}

	override fun checkTwoPermissionsLive(personUid: Long, permission1: Long, permission2: Long):
			Flow<TwoPermissions> {
		return _dao.checkTwoPermissionsLive(personUid, permission1, permission2)
	}

	override suspend fun checkTwoPermissions(personUid: Long, permission1: Long, permission2: Long):
			TwoPermissions {
		return _dao.checkTwoPermissions(personUid, permission1, permission2)
	}

	override fun findPermissionJoinLive(personUid: Long, permission: Long):
			Flow<PersonPermissionInfo> {
		return _dao.findPermissionJoinLive(personUid, permission)
	}

	override suspend fun insertPermission(permission: SystemPermissionEntity) {
		val _pkManager = DatabaseHelper.primaryKeyManager(rootDatabase(_db))
		// A uid of 0 marks an entity with no key yet; a non-zero uid is kept exactly as the caller
		// gave it.
		if(permission.uid == 0L) {
			permission.uid = _pkManager.nextIdAsync(10011)
		}
		// Set on every insert, overwriting any value the caller had put there.
		permission.lastModified = System.currentTimeMillis()
		_dao.insertPermission(permission)
	}

	override fun personHasEditAndViewPermissionForPersonAsFlow(accountPersonUid: Long, personUid: Long): Flow<PersonPermissionInfo?> {
		return _dao.personHasEditAndViewPermissionForPersonAsFlow(accountPersonUid, personUid)
	}
}
