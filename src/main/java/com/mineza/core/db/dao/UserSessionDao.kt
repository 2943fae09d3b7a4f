/*
 * Declares the user session operations: inserting a session and getting its key, listing session
 * summaries once or as a Flow, counting active sessions for a uid, and changing a session's state.
 */
package com.mineza.core.db.dao

import com.mineza.lib.db.entities.UserSession
import com.mineza.lib.db.entities.UserSessionSummary
import kotlinx.coroutines.flow.Flow

abstract class UserSessionDao {

    abstract suspend fun insertUserSession(userSession: UserSession): Long

    abstract fun getAllSessionsLive(): Flow<List<UserSessionSummary>>

    abstract suspend fun getAllSessions() : List<UserSessionSummary>

    abstract suspend fun countActiveSessions(uid: Long): Int

    abstract suspend fun updateSessionState(uid: Long, newState: Int, reason: Int,
                                            timeCreated: Long)

}
