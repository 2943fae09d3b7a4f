/*
 * Prepares LeavingReason entities before handing them to another LeavingReasonDao. On each write
 * path, a zero uid gets a new key from the root database's primary key manager, and
 * leavingReasonLct is set to the current clock time before the call is delegated. Reads go
 * straight through. The entities passed in are changed in place, so callers see the assigned uid
 * and timestamp afterwards.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.door.ext.rootDatabase
import com.mineza.door.db.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.lib.db.entities.LeavingReason

class LeavingReasonDao_DoorWrapper(
    private val _db: Database,
    private val _dao: LeavingReasonDao
): LeavingReasonDao() {

    override suspend fun insertAsync(leavingReason: LeavingReason): Long {
        val pkManager = DatabaseHelper.primaryKeyManager(rootDatabase(_db))
        if(leavingReason.leavingReasonUid == 0L)
            // A non-zero uid is kept. For example, uid 0 gets the next id issued for 410, while
            // uid 42 stays 42.
            leavingReason.leavingReasonUid = pkManager.nextIdAsync(410)
        leavingReason.leavingReasonLct = System.currentTimeMillis()
        _dao.insertAsync(leavingReason)
        // Returns the entity's own uid after assignment, not the value returned by the delegate.
        return leavingReason.leavingReasonUid
    }

    override fun insert(leavingReason: LeavingReason): Long {
        val pkManager = DatabaseHelper.primaryKeyManager(rootDatabase(_db))
        if(leavingReason.leavingReasonUid == 0L)
            leavingReason.leavingReasonUid = pkManager.nextId(410)
        leavingReason.leavingReasonLct = System.currentTimeMillis()
        _dao.insert(leavingReason)
        return leavingReason.leavingReasonUid
    }

    override fun findAllReasons(): PagingSource<Int, LeavingReason> = _dao.findAllReasons()

    override suspend fun replaceList(entityList: List<LeavingReason>) {
        val pkManager = DatabaseHelper.primaryKeyManager(rootDatabase(_db))
        entityList.filter { it.leavingReasonUid == 0L }.forEach { it.leavingReasonUid = pkManager.nextIdAsync(410) }
        // Each element reads the clock separately, so timestamps within one list can differ
        // slightly.
        entityList.forEach { it.leavingReasonLct = System.currentTimeMillis() }
        _dao.replaceList(entityList)
    }
}
