package com.mineza.core.db.dao

import com.mineza.door.ext.rootDatabase
import com.mineza.door.db.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.model.db.entities.ScopedGrantEntity

public class ScopedGrantDao_DoorWrapper(
    private val _db: Database,
    private val _dao: ScopedGrantDao
) : ScopedGrantDao() {
  public override suspend fun insert(entity: ScopedGrantEntity): Long {
    val _pkManager = DatabaseHelper.primaryKeyManager(_db.rootDatabase())
    // A uid of 0 means unassigned, so one is drawn from the repository before the DAO call.
    if(entity.uid == 0L) {
      // 48 identifies the ScopedGrant table
      entity.uid = _pkManager.nextId(48)
    }

    // The change time is stamped on every insert, whatever the caller set.
    entity.lct = System.currentTimeMillis()
    _dao.insert(entity)
    // Returns the uid set here rather than the DAO's result.
    return entity.uid
  }
}
