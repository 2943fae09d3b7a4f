/*
 * Prepares a SchoolMember for insert in three steps. It assigns a uid from the root database's
 * primary key manager if the uid is 0, sets schoolMemberLct to the current time, then calls
 * delegate. insert and insertAsync differ only in calling nextId or nextIdAsync and the matching
 * delegate method.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.rootDatabase
import com.mineza.door.db.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.model.db.entities.SchoolMember

class SchoolMemberDao_DoorWrapper(private val database: Database, private val delegate: SchoolMemberDao) : SchoolMemberDao() {

    override suspend fun insertAsync(entity: SchoolMember): Long {
        val _pkManager = DatabaseHelper.primaryKeyManager(rootDatabase(database))
        if(entity.schoolMemberUid == 0L) {
            // 200 identifies the SchoolMember table when generating a new uid
            entity.schoolMemberUid = _pkManager.nextIdAsync(200)
        }

        // The timestamp is overwritten on every insert, even if the caller already set it.
        entity.schoolMemberLct = System.currentTimeMillis()
        delegate.insertAsync(entity)
        return entity.schoolMemberUid
    }

    override fun insert(entity: SchoolMember): Long {
        val _pkManager = DatabaseHelper.primaryKeyManager(rootDatabase(database))
        if(entity.schoolMemberUid == 0L) {
            entity.schoolMemberUid = _pkManager.nextId(200)
        }

        entity.schoolMemberLct = System.currentTimeMillis()
        delegate.insert(entity)
        return entity.schoolMemberUid
    }
}
