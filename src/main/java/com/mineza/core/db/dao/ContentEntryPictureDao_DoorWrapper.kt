/*
 * Wraps another ContentEntryPictureDao. On each insert it fills in cepUid from the root database's
 * primary key manager when the uid is 0, stamps cepTimestamp, passes the changed entity to the
 * delegate and returns the entity's uid.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.rootDatabase
import com.mineza.data.db.entities.ContentEntryPicture
import com.mineza.door.db.Database
import com.mineza.door.ext.DatabaseHelper

class ContentEntryPictureDao_DoorWrapper(private val database: Database, private val delegate: ContentEntryPictureDao) : ContentEntryPictureDao() {

    override suspend fun insertAsync(entity: ContentEntryPicture): Long {

        val pkManager = DatabaseHelper.primaryKeyManager(rootDatabase(database))
        // Only a cepUid of 0 draws a new id. An entity arriving with 42 keeps 42.
        if(entity.cepUid == 0L){
            entity.cepUid = pkManager.nextIdAsync(138)
        }
        // Overwrites any timestamp the caller set, and changes the caller's object in place.
        entity.cepTimestamp = System.currentTimeMillis()
        delegate.insertAsync(entity)
        // Returns the key stored on the entity and ignores the delegate's result.
        return entity.cepUid
    }

    override fun insert(entity: ContentEntryPicture): Long {

        val pkManager = DatabaseHelper.primaryKeyManager(rootDatabase(database))
        if(entity.cepUid == 0L){
            entity.cepUid = pkManager.nextId(138)
        }
        entity.cepTimestamp = System.currentTimeMillis()
        delegate.insert(entity)
        return entity.cepUid
    }

}
