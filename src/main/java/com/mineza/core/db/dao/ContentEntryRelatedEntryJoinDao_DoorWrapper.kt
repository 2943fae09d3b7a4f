/*
 * Wraps another ContentEntryRelatedEntryJoinDao. On each insert it assigns cerejUid when it is 0
 * and sets cerejLct to the current time. It then passes the changed entity to the delegate and
 * returns its cerejUid, in the same way for the blocking and async paths.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.rootDatabase
import com.mineza.data.db.entities.ContentEntryRelatedEntryJoin
import com.mineza.door.db.Database
import com.mineza.door.ext.DatabaseHelper

class ContentEntryRelatedEntryJoinDao_DoorWrapper(private val database: Database, private val delegate: ContentEntryRelatedEntryJoinDao) : ContentEntryRelatedEntryJoinDao() {

    override suspend fun insertAsync(entity: ContentEntryRelatedEntryJoin): Long {

        // The key manager is looked up from rootDatabase(database) on every call, not cached.
        val pkManager = DatabaseHelper.primaryKeyManager(rootDatabase(database))
        if(entity.cerejUid == 0L){
            // Runs only for cerejUid 0, so an entity arriving with 17 keeps 17 and no id is drawn.
            // Both paths pass 8.
            entity.cerejUid = pkManager.nextIdAsync(8)
        }
        // Overwrites any cerejLct the caller set, and the caller's object is changed in place.
        entity.cerejLct = System.currentTimeMillis()
        delegate.insertAsync(entity)
        return entity.cerejUid
    }

    override fun insert(entity: ContentEntryRelatedEntryJoin): Long {

        val pkManager = DatabaseHelper.primaryKeyManager(rootDatabase(database))
        if(entity.cerejUid == 0L){
            entity.cerejUid = pkManager.nextId(8)
        }
        entity.cerejLct = System.currentTimeMillis()
        // The delegate's returned Long is ignored, and the method returns the key stored on the
        // entity.
        delegate.insert(entity)
        return entity.cerejUid
    }

}
