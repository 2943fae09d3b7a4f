/*
 * Wraps a StateContentDao so every insert first gets a primary key and a fresh last-changed time
 * before the wrapped DAO writes it. insertAsync uses the suspending key allocator and insert the
 * blocking one; otherwise both follow the same steps.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.rootDatabase
import com.mineza.door.db.Database
import com.mineza.door.ext.primaryKeyManager
import com.mineza.model.db.entities.StateContentEntity

public class StateContentDao_DoorWrapper(private val _db: Database, private val _dao: StateContentDao) : StateContentDao() {

	override suspend fun insertAsync(stateContentEntity: StateContentEntity): Long {
		val _pkManager = primaryKeyManager(rootDatabase(_db))
		// Assign a new primary key when none is set
		if((stateContentEntity.stateContentUid == 0L)) {
			stateContentEntity.stateContentUid = _pkManager.nextIdAsync(72)
		}
		
		// Overwrites any caller-set value, so the stored time is always the moment of insertion.
		stateContentEntity.stateContentLct = System.currentTimeMillis()
		_dao.insertAsync(stateContentEntity)
		// Returns the key held on the entity rather than the wrapped DAO's result, so an entity
		// given uid 5 returns 5.
		return stateContentEntity.stateContentUid
	}

	override fun insert(entity: StateContentEntity): Long { 
		val _pkManager = primaryKeyManager(rootDatabase(_db))
		if((entity.stateContentUid == 0L)) {
			entity.stateContentUid = _pkManager.nextId(72)
		}
		
		entity.stateContentLct = System.currentTimeMillis()
		_dao.insert(entity)
		return entity.stateContentUid
	}

}
