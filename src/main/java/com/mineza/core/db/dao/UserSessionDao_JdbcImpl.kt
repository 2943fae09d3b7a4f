/*
 * Records user sessions over JDBC and reads them back: inserts go through an InsertAdapter, the
 * full listing shares one SQL string between its suspending and live forms, and a per-person count
 * and a state update run as prepared statements.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.database.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.ext.mapRows
import com.mineza.door.flow.LiveDataQuery
import com.mineza.lib.db.entities.UserSession
import com.mineza.lib.db.entities.UserSessionSummary
import java.sql.PreparedStatement
import kotlinx.coroutines.flow.Flow

/**
 * JDBC implementation of UserSessionDao. A session is active while its usStatus is 1.
 */
class UserSessionDao_JdbcImpl(val db: Database) : UserSessionDao() {

    private val _insertAdapterUserSession = object : InsertAdapter<UserSession>(db) {
        override fun getInsertSql(returnsId: Boolean): String = when(dbType()) {
            1 -> "INSERT INTO UserSession (usUid, usStartTime, usPersonUid, usStatus, usReason, usEndTime) VALUES(?, ?, ?, ?, ?, ?)"
            // A NULL first parameter lets the sequence fill usUid, with RETURNING added only when
            // an id is wanted; unknown dbType values throw.
            2 -> "INSERT INTO UserSession (usUid, usStartTime, usPersonUid, usStatus, usReason, usEndTime) VALUES(COALESCE(?,nextval('UserSession_usUid_seq')), ?, ?, ?, ?, ?)" +
                    if(returnsId) " RETURNING usUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        override fun bind(stmt: PreparedStatement, entity: UserSession) {
            // A usUid of 0 binds as NULL so the row takes a generated uid; the binding order
            // follows the INSERT column list.
            if(entity.usUid == 0L) {
                stmt.setObject(1, null)
            } else {
                stmt.setLong(1, entity.usUid)
            }
            stmt.setLong(2, entity.usStartTime)
            stmt.setLong(3, entity.usPersonUid)
            stmt.setInt(4, entity.usStatus)
            stmt.setInt(5, entity.usReason)
            stmt.setLong(6, entity.usEndTime)
        }
    }

    /**
     * The LEFT JOIN keeps sessions whose person row is missing, with null names; the newest
     * sessions come first.
     */
    private val allSessionsSql = """
        SELECT UserSession.*, Person.firstNames, Person.lastName
          FROM UserSession
               LEFT JOIN Person ON Person.personUid = UserSession.usPersonUid
      ORDER BY UserSession.usStartTime DESC
    """

    /**
     * Returns the Long result of the adapter's asynchronous insert.
     */
    override suspend fun insertUserSession(userSession: UserSession): Long =
        _insertAdapterUserSession.insertAsync(userSession)

    /**
     * Re-runs getAllSessions through LiveDataQuery, handing it the two tables that query reads.
     */
    override fun getAllSessionsLive(): Flow<List<UserSessionSummary>> =
        LiveDataQuery(db, arrayOf("UserSession", "Person")) { getAllSessions() }

    override suspend fun getAllSessions(): List<UserSessionSummary> =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery(allSessionsSql, readOnly = true)) { _stmt ->
            _stmt.executeQuery().use { it.mapRows(UserSessionSummary::class) }
        }

    /**
     * Counts only the person's sessions with usStatus 1, and gives 0 when there are none.
     */
    override suspend fun countActiveSessions(uid: Long): Int =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        SELECT COUNT(*)
          FROM UserSession
         WHERE UserSession.usPersonUid = ?
           AND UserSession.usStatus = 1
        """, readOnly = true)) { _stmt ->
            _stmt.setLong(1, uid)
            _stmt.executeQuery().use { if (it.next()) it.getInt(1) else 0 }
        }

    /**
     * timeCreated is written to usEndTime along with the new status and reason; a uid that matches
     * no row changes nothing.
     */
    override suspend fun updateSessionState(uid: Long, newState: Int, reason: Int, timeCreated: Long) {
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        UPDATE UserSession
           SET usStatus = ?,
               usReason = ?,
               usEndTime = ?
         WHERE usUid = ?
        """, readOnly = false)) { _stmt ->
            _stmt.setInt(1, newState)
            _stmt.setInt(2, reason)
            _stmt.setLong(3, timeCreated)
            _stmt.setLong(4, uid)
            _stmt.executeUpdate()
        }
    }
}
