/*
 * Wraps another XObjectDao and prepares each entity before delegating. A zero xObjectUid gets a
 * new id from the root database's node id manager, and xObjectLct is stamped with the current
 * time. The wrapped DAO then inserts, and the entity's uid is returned.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.rootDatabase
import com.mineza.door.db.Database
import com.mineza.door.wrapper.doorWrapperNodeIdManager
import com.mineza.lib.db.entities.XObjectEntity

public class XObjectDao_DoorWrapper(
	private val _db: Database,
	private val _dao: XObjectDao
) : XObjectDao() {
	override suspend fun insertAsync(entity: XObjectEntity): Long {
		val _pkManager = _db.rootDatabase.doorWrapperNodeIdManager
		if(entity.xObjectUid == 0L) {
			// 64 is the table id of XObjectEntity
			entity.xObjectUid = _pkManager.nextId(64)
		}
		// The timestamp is overwritten on every insert, even when the uid was already set.
		entity.xObjectLct = System.currentTimeMillis()
		_dao.insertAsync(entity)
		// The uid, not the wrapped DAO's return value, is returned, so callers get the id assigned
		// above.
		return entity.xObjectUid
	}

	override fun insert(entity: XObjectEntity): Long {
		val _pkManager = _db.rootDatabase.doorWrapperNodeIdManager
		if(entity.xObjectUid == 0L) {
			// 64 is the table id of XObjectEntity
			entity.xObjectUid = _pkManager.nextId(64)
		}
		entity.xObjectLct = System.currentTimeMillis()
		_dao.insert(entity)
		return entity.xObjectUid
	}
}
