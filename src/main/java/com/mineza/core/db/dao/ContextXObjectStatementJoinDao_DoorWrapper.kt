/*
 * Wraps another ContextXObjectStatementJoinDao to fill in keys and timestamps before each insert.
 * Both the async and blocking paths give a zero uid a new id from the root database's primary key
 * manager. Both then stamp the last-change time, delegate the insert, and return the uid the
 * entity now carries.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.rootDatabase
import com.mineza.door.ext.primaryKeyManager
import com.mineza.door.room.Database
import com.mineza.lib.db.entities.ContextXObjectStatementJoin

class ContextXObjectStatementJoinDao_DoorWrapper(private val _db: Database,
                    private val _dao: ContextXObjectStatementJoinDao): ContextXObjectStatementJoinDao(){

    override suspend fun insertAsync( entity: ContextXObjectStatementJoin): Long{
        val _mgr = _db.rootDatabase().primaryKeyManager()
        // Only a zero uid is replaced, so a uid the caller already set is kept and inserted as
        // given.
        if(entity.contextXObjectStatementJoinUid == 0L) {
            entity.contextXObjectStatementJoinUid = _mgr.nextIdAsync(66)
        }
        // Always overwrites any existing contextXObjectLct with the current wall-clock
        // milliseconds.
        entity.contextXObjectLct = System.currentTimeMillis()
        _dao.insertAsync(entity)
        // Returns the entity's uid, not the delegate's return value.
        return entity.contextXObjectStatementJoinUid
    }

    override fun insert( entity: ContextXObjectStatementJoin): Long{
        val _mgr = _db.rootDatabase().primaryKeyManager()
        if(entity.contextXObjectStatementJoinUid == 0L) {
            entity.contextXObjectStatementJoinUid = _mgr.nextId(66)
        }
        entity.contextXObjectLct = System.currentTimeMillis()
        _dao.insert(entity)
        return entity.contextXObjectStatementJoinUid
    }

}
