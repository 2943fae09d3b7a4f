/*
 * Wraps another CourseGroupSetDao. Reads pass straight through to _dao. Update and both inserts
 * first give the entity a key from the root database's primary key manager when cgsUid is 0, then
 * set cgsLct to the current time, then delegate.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.door.ext.rootDatabase
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.db.Database
import com.mineza.shared.db.entities.CourseGroupSet
import kotlinx.coroutines.flow.Flow

class CourseGroupSetDao_DoorWrapper(
  private val _db: Database,
  private val _dao: CourseGroupSetDao,
) : CourseGroupSetDao() {
  override suspend fun findByUidAsync(uid: Long): CourseGroupSet? = _dao.findByUidAsync(uid)

  override fun findByUidAsFlow(uid: Long): Flow<CourseGroupSet?> = _dao.findByUidAsFlow(uid)

  override fun findAllCourseGroupSetForClazz(
    clazzUid: Long,
    searchText: String,
    sortOption: Int,
  ): PagingSource<Int, CourseGroupSet> = _dao.findAllCourseGroupSetForClazz(clazzUid, searchText, sortOption)

  override suspend fun update(entity: CourseGroupSet) {
    // The key manager is looked up on every call; the require call implies it must exist.
    val _pkManager = DatabaseHelper.requirePrimaryKeyManager(rootDatabase(_db))
    // Assign a new primary key when the entity has none yet
    if (entity.cgsUid == 0L) {
      // The same argument, 242, is passed in all three write methods.
      entity.cgsUid = _pkManager.nextIdAsync(242)
    }
    // Overwrites any cgsLct the caller set, on every write.
    entity.cgsLct = System.currentTimeMillis()
    _dao.update(entity)
  }

  override suspend fun insertAsync(entity: CourseGroupSet): Long {
    val _pkManager = DatabaseHelper.requirePrimaryKeyManager(rootDatabase(_db))
    if (entity.cgsUid == 0L) {
      entity.cgsUid = _pkManager.nextIdAsync(242)
    }
    entity.cgsLct = System.currentTimeMillis()
    _dao.insertAsync(entity)
    // Returns the entity's key and ignores what _dao.insertAsync returns. An entity given with
    // cgsUid 0 returns the newly assigned key.
    return entity.cgsUid
  }

  override fun insert(entity: CourseGroupSet): Long {
    val _pkManager = DatabaseHelper.requirePrimaryKeyManager(rootDatabase(_db))
    if (entity.cgsUid == 0L) {
      // Same as the async insert, but uses the blocking nextId.
      entity.cgsUid = _pkManager.nextId(242)
    }
    entity.cgsLct = System.currentTimeMillis()
    _dao.insert(entity)
    return entity.cgsUid
  }
}
