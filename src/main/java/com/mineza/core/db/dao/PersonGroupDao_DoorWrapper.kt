/*
 * Wraps another PersonGroupDao so that inserts assign bookkeeping fields first. Each path gets the
 * generator from the root database and fills a zero groupUid using argument 43. It then stamps
 * groupLct, calls the delegate, and returns the entity's groupUid instead of the delegate's
 * result.
 */
package com.mineza.core.db.dao

import com.mineza.door.db.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.ext.rootDatabase
import com.mineza.model.db.entity.PersonGroupEntity

class PersonGroupDao_DoorWrapper(
    private val _db: Database,
    private val _dao: PersonGroupDao
) : PersonGroupDao() {

    // Assigns a new uid when none is set and stamps the last-changed time before inserting
    override suspend fun insertAsync(entity: PersonGroupEntity): Long {
        val uidGenerator = DatabaseHelper.uidGenerator(rootDatabase(_db))
        if(entity.groupUid == 0L) { entity.groupUid = uidGenerator.nextIdAsync(43)}
        entity.groupLct = System.currentTimeMillis()
        _dao.insertAsync(entity)
        return entity.groupUid
    }

    /**
     * This blocking path uses nextId instead of nextIdAsync and otherwise follows the same steps.
     */
    override fun insert(entity: PersonGroupEntity): Long {
        val uidGenerator = DatabaseHelper.uidGenerator(rootDatabase(_db))
        if(entity.groupUid == 0L) { entity.groupUid = uidGenerator.nextId(43)}
        entity.groupLct = System.currentTimeMillis()
        _dao.insert(entity)
        return entity.groupUid
    }
}
