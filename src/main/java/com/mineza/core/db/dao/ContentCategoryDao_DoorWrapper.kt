/*
 * Wraps another ContentCategoryDao. Each insert first fills a missing uid from the root database's
 * primary key manager and sets contentCategoryLct to the current time on the caller's own entity.
 * It then delegates to the wrapped DAO and returns the uid held on the entity, not the delegate's
 * result.
 */
package com.mineza.core.db.dao

import com.mineza.door.db.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.ext.rootDatabase
import com.mineza.lib.db.entities.ContentCategory

class ContentCategoryDao_DoorWrapper(private val database: Database,  private val dao: ContentCategoryDao): ContentCategoryDao() {
    // Assigns a primary key when none is set and stamps the change time before inserting
    override suspend fun insertAsync(entity: ContentCategory): Long {
        val pkManager = DatabaseHelper.primaryKeyManager(rootDatabase(database))

        if(entity.contentCategoryUid == 0L) {
            entity.contentCategoryUid = pkManager.nextIdAsync(1)
        }

        entity.contentCategoryLct = System.currentTimeMillis()
        dao.insertAsync(entity)

        return entity.contentCategoryUid
    }

    override fun insert(entity: ContentCategory):Long {
        val pkManager = DatabaseHelper.primaryKeyManager(rootDatabase(database))

        // Only a uid of 0 is replaced, so a caller-set uid such as 5 is kept and inserted as it
        // is.
        if(entity.contentCategoryUid == 0L) {
            entity.contentCategoryUid = pkManager.nextId(1)
        }

        entity.contentCategoryLct = System.currentTimeMillis()
        dao.insert(entity)

        return entity.contentCategoryUid
    }
}
