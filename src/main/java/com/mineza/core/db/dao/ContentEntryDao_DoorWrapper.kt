/*
 * Decorates another ContentEntryDao so every write first completes the entity and then forwards it
 * unchanged to _dao, while every read is passed straight through. Before a write, a uid of 0 is
 * replaced with a key from the primary key manager of _db's root database.
 * contentEntryLastChangedTime is then set to the current wall-clock milliseconds. The caller's
 * object is mutated in place, so after any write the caller's instance holds the assigned uid and
 * new timestamp. Suspend paths use nextIdAsync and blocking paths use nextId, each with the same
 * argument 42.
 */
package com.mineza.core.db.dao

public class ContentEntryDao_DoorWrapper(
        private val _db: com.mineza.door.db.Database,
        private val _dao: com.mineza.core.db.dao.ContentEntryDao) :
        com.mineza.core.db.dao.ContentEntryDao() {
  
  public override suspend fun upsert(contentEntry: com.mineza.models.db.entities.ContentEntry) {
    val _pkManager = com.mineza.door.ext.DatabaseHelper.primaryKeyManager(
        com.mineza.door.ext.rootDatabase(_db)) 
    // 0 marks an entry with no key yet, and any nonzero uid is kept. An entry with uid 0 therefore
    // gets a fresh key, while one with uid 17 is written as 17 and updates its existing row.
    if(contentEntry.contentEntryUid == 0L) {
        contentEntry.contentEntryUid = _pkManager.nextIdAsync(42) 
    }
    
    // Stamped on every write, including updates of existing entries, so the time reflects the
    // latest save rather than creation.
    contentEntry.contentEntryLastChangedTime = System.currentTimeMillis() 
    // upsert returns nothing, so a caller learns a newly assigned uid only by reading it back from
    // contentEntry.
    return _dao.upsert(contentEntry)
  }
  
  /**
   * Reads add nothing here; they return exactly what _dao returns, including null for a missing
   * uid.
   */
  public override suspend fun findEntryWithContainerByEntryId(entryUid: Long):
      com.mineza.models.db.composites.ContentEntryWithContainer? {
    return _dao.findEntryWithContainerByEntryId(entryUid)
  }
  
  public override fun findEntryWithContainerByEntryIdLive(entryUid: Long):
      kotlinx.coroutines.flow.Flow<com.mineza.models.db.composites.ContentEntryWithContainerLive> {
    return _dao.findEntryWithContainerByEntryIdLive(entryUid)
  }
  
  public override suspend fun findTitleByUidAsync(uid: Long): String? {
    return _dao.findTitleByUidAsync(uid)
  }
  
  public override suspend fun findByUidAsync(uid: Long): com.mineza.models.db.entities.ContentEntry? {
    return _dao.findByUidAsync(uid)
  }
  
  public override fun findByUid(uid: Long): com.mineza.models.db.entities.ContentEntry? {
    return _dao.findByUid(uid)
  }
  
  public override
      fun getChildrenByParentUidWithCategoryFilterOrderByName(parentUid: Long,
      langUid: Long,
      filter: Long,
      contentFlag: Long,
      sortOrder: Int,
      licenseType: Boolean): androidx.paging.PagingSource<Int, com.mineza.models.db.composites.ContentEntryListItem> {
    return _dao.getChildrenByParentUidWithCategoryFilterOrderByName(parentUid, langUid, filter,
        contentFlag, sortOrder, licenseType)
  }
  
  public override fun findChildrenByParentUid(uid: Long):
      androidx.paging.PagingSource<Int, com.mineza.models.db.composites.ContentEntryListItem> {
    return _dao.findChildrenByParentUid(uid)
  }
  
  public override fun findParentsByChildUid(uid: Long):
      androidx.paging.PagingSource<Int, com.mineza.models.db.composites.ContentEntryListItem> {
    return _dao.findParentsByChildUid(uid)
  }
  
  public override suspend fun upsertAsync(contentEntry: com.mineza.models.db.entities.ContentEntry): Long {
    val _pkManager = com.mineza.door.ext.DatabaseHelper.primaryKeyManager(
        com.mineza.door.ext.rootDatabase(_db)) 
    if(contentEntry.contentEntryUid == 0L) {
        contentEntry.contentEntryUid = _pkManager.nextIdAsync(42) 
    }
    
    contentEntry.contentEntryLastChangedTime = System.currentTimeMillis() 
    // The Long from _dao.upsertAsync is not returned; the result is the uid held on the entity,
    // which is set before the write.
    _dao.upsertAsync(contentEntry)
    return contentEntry.contentEntryUid
  }
  
  public override fun upsertBlocking(contentEntry: com.mineza.models.db.entities.ContentEntry): Long {
    val _pkManager = com.mineza.door.ext.DatabaseHelper.primaryKeyManager(
        com.mineza.door.ext.rootDatabase(_db)) 
    if(contentEntry.contentEntryUid == 0L) {
        // Uses the non-suspending nextId because this method is not a suspend function.
        contentEntry.contentEntryUid = _pkManager.nextId(42) 
    }
    
    contentEntry.contentEntryLastChangedTime = System.currentTimeMillis() 
    _dao.upsertBlocking(contentEntry)
    return contentEntry.contentEntryUid
  }

  /**
   * Inserts follow the same key-then-timestamp steps as upserts, so an entity passed in with uid 0
   * is stored under a generated key.
   */
  public override suspend fun insertAsync(entity: com.mineza.models.db.entities.ContentEntry): Long {
    val _pkManager = com.mineza.door.ext.DatabaseHelper.primaryKeyManager(
        com.mineza.door.ext.rootDatabase(_db))
    if(entity.contentEntryUid == 0L) {
        entity.contentEntryUid = _pkManager.nextIdAsync(42)
    }

    entity.contentEntryLastChangedTime = System.currentTimeMillis()
    _dao.insertAsync(entity)
    return entity.contentEntryUid
  }

  public override fun insert(entity: com.mineza.models.db.entities.ContentEntry): Long {
    val _pkManager = com.mineza.door.ext.DatabaseHelper.primaryKeyManager(
        com.mineza.door.ext.rootDatabase(_db))
    if(entity.contentEntryUid == 0L) {
        entity.contentEntryUid = _pkManager.nextId(42)
    }

    entity.contentEntryLastChangedTime = System.currentTimeMillis()
    // Returns the uid on the entity rather than _dao.insert's result, matching the upsert paths.
    _dao.insert(entity)
    return entity.contentEntryUid
  }
}
