/*
 * Prepares a School before insert. It fills a missing uid from the root database's primary key
 * manager, stamps schoolLct with the current time, then passes the entity to delegate. The sync
 * and async paths take the same steps.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.rootDatabase
import com.mineza.door.db.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.model.db.entities.School

class SchoolDao_DoorWrapper(private val database: Database, private val delegate: SchoolDao) : SchoolDao() {

    override suspend fun insertAsync(entity: School): Long {
        val _pkManager = DatabaseHelper.primaryKeyManager(rootDatabase(database))
        // A uid of 0 means unset; any other value is kept as given.
        if(entity.schoolUid == 0L) {
            // 164 identifies the School table when generating a new uid
            entity.schoolUid = _pkManager.nextIdAsync(164)
        }

        entity.schoolLct = System.currentTimeMillis()
        delegate.insertAsync(entity)
        // Returns the uid held on the entity, not the delegate's return value.
        return entity.schoolUid
    }

    override fun insert(entity: School): Long {
        val _pkManager = DatabaseHelper.primaryKeyManager(rootDatabase(database))
        if(entity.schoolUid == 0L) {
            entity.schoolUid = _pkManager.nextId(164)
        }

        entity.schoolLct = System.currentTimeMillis()
        delegate.insert(entity)
        return entity.schoolUid
    }
}
