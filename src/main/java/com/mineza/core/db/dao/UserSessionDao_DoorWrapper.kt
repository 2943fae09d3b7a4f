/*
 * Wraps another UserSessionDao. insertUserSession assigns a primary key when needed and stamps the
 * start time before delegating, and each other method forwards its arguments and result unchanged.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.rootDatabase
import com.mineza.door.database.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.lib.db.entities.UserSession
import com.mineza.lib.db.entities.UserSessionSummary
import kotlinx.coroutines.flow.Flow

class UserSessionDao_DoorWrapper(
    private val db: Database,
    private val _dao: UserSessionDao) : UserSessionDao() {


    override suspend fun insertUserSession(userSession: UserSession): Long {
        val pkManager = DatabaseHelper.primaryKeyManager(rootDatabase(db))
        // Assign a new primary key only when none has been set yet
        if(userSession.usUid == 0L) {
            userSession.usUid = pkManager.nextIdAsync(679)
        }

        // The start time is always replaced with the current clock, even if the caller set one.
        userSession.usStartTime = System.currentTimeMillis()
        // The delegate's return value is ignored, and the uid already on the object is returned
        // instead.
        _dao.insertUserSession(userSession)

        return userSession.usUid
    }

    override fun getAllSessionsLive(): Flow<List<UserSessionSummary>> {
        return _dao.getAllSessionsLive()
    }

    override suspend fun getAllSessions(): List<UserSessionSummary> {
        return _dao.getAllSessions()
    }

    override suspend fun countActiveSessions(uid: Long): Int {
        return _dao.countActiveSessions(uid)
    }

    override suspend fun updateSessionState(uid: Long, newState: Int, reason: Int, timeCreated: Long) {
        _dao.updateSessionState(uid, newState, reason, timeCreated)
    }
}
