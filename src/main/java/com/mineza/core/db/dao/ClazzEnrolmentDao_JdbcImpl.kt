/*
 * Runs the enrolment queries over JDBC. An inline InsertAdapter serves both insert forms, and
 * updateEnrolment rewrites a row by uid. The reads bind parameters to RawQuery statements through
 * DatabaseHelper and map rows with mapRows. The two leaving-reason reads append their WHERE to the
 * shared withLeavingReasonSql prefix. Flow reads are wrapped in LiveDataQuery with the tables they
 * read, and the member list is a QueryPagingSource whose bind lambda returns its count of 7
 * placeholders.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.db.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.ext.mapRows
import com.mineza.door.flow.LiveDataQuery
import com.mineza.lib.db.composites.ClazzEnrolmentWithDetails
import com.mineza.lib.db.composites.EnrolmentSummary
import com.mineza.lib.db.composites.PersonWithEnrolmentDetails
import com.mineza.lib.db.entities.ClazzEnrolment
import com.mineza.lib.db.entities.ClazzEnrolmentWithLeavingReason
import java.sql.PreparedStatement
import kotlinx.coroutines.flow.Flow

/**
 * JDBC implementation of ClazzEnrolmentDao.
 */
class ClazzEnrolmentDao_JdbcImpl(val db: Database) : ClazzEnrolmentDao() {

    /**
     * Same adapter pattern as the course adapter, with nine columns. A clazzEnrolmentUid of 0 is
     * bound as NULL so that type 2 draws the key from ClazzEnrolment_clazzEnrolmentUid_seq.
     * RETURNING is added only for type 2 with returnsId, and other types throw.
     */
    private val _insertAdapterClazzEnrolment_ = object : InsertAdapter<ClazzEnrolment>(db) {
        override fun getInsertSql(returnsId: Boolean): String = when(dbType()) {
            1 -> "INSERT INTO ClazzEnrolment (clazzEnrolmentUid, clazzEnrolmentPersonUid, clazzEnrolmentClazzUid, clazzEnrolmentRole, clazzEnrolmentDateJoined, clazzEnrolmentDateLeft, clazzEnrolmentActive, clazzEnrolmentLeavingReasonUid, clazzEnrolmentLct) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)"
            2 -> "INSERT INTO ClazzEnrolment (clazzEnrolmentUid, clazzEnrolmentPersonUid, clazzEnrolmentClazzUid, clazzEnrolmentRole, clazzEnrolmentDateJoined, clazzEnrolmentDateLeft, clazzEnrolmentActive, clazzEnrolmentLeavingReasonUid, clazzEnrolmentLct) VALUES(COALESCE(?,nextval('ClazzEnrolment_clazzEnrolmentUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?)" +
                    if(returnsId) " RETURNING clazzEnrolmentUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        // Positions follow the column list of both statements. The dates are bound as Long, and
        // the BETWEEN checks below compare these columns with Long times.
        override fun bind(stmt: PreparedStatement, entity: ClazzEnrolment) {
            if(entity.clazzEnrolmentUid == 0L) {
                stmt.setObject(1, null)
            } else {
                stmt.setLong(1, entity.clazzEnrolmentUid)
            }
            // The person and course uids are the columns the joins and filters in this class match
            // on.
            stmt.setLong(2, entity.clazzEnrolmentPersonUid)
            stmt.setLong(3, entity.clazzEnrolmentClazzUid)
            stmt.setInt(4, entity.clazzEnrolmentRole)
            stmt.setLong(5, entity.clazzEnrolmentDateJoined)
            stmt.setLong(6, entity.clazzEnrolmentDateLeft)
            // clazzEnrolmentActive is the flag tested by ClazzDao's student and teacher counts,
            // while the date pair is what this class's time checks test.
            stmt.setBoolean(7, entity.clazzEnrolmentActive)
            stmt.setLong(8, entity.clazzEnrolmentLeavingReasonUid)
            stmt.setLong(9, entity.clazzEnrolmentLct)
        }
    }

    /**
     * A SELECT prefix with no WHERE, so callers append their own filter. The LEFT JOIN keeps an
     * enrolment whose clazzEnrolmentLeavingReasonUid matches no LeavingReason row, with the reason
     * columns null.
     */
    private val withLeavingReasonSql = """
        SELECT ClazzEnrolment.*, LeavingReason.*
          FROM ClazzEnrolment
               LEFT JOIN LeavingReason
                    ON LeavingReason.leavingReasonUid = ClazzEnrolment.clazzEnrolmentLeavingReasonUid
    """

    /**
     * The suspend and blocking inserts share the adapter and write the same SQL.
     */
    override suspend fun insertEnrolment(enrolment: ClazzEnrolment): Long = _insertAdapterClazzEnrolment_.insertAsync(enrolment)

    override fun insertEnrolmentBlocking(enrolment: ClazzEnrolment): Long = _insertAdapterClazzEnrolment_.insert(enrolment)

    /**
     * Rewrites every column except clazzEnrolmentUid, which selects the row. Returns the count of
     * updated rows, which is 0 for an unknown uid. Changing the dates here changes which
     * time-window queries see the enrolment.
     */
    override suspend fun updateEnrolment(enrolment: ClazzEnrolment): Int =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        UPDATE ClazzEnrolment
           SET clazzEnrolmentPersonUid = ?,
               clazzEnrolmentClazzUid = ?,
               clazzEnrolmentRole = ?,
               clazzEnrolmentDateJoined = ?,
               clazzEnrolmentDateLeft = ?,
               clazzEnrolmentActive = ?,
               clazzEnrolmentLeavingReasonUid = ?,
               clazzEnrolmentLct = ?
         WHERE clazzEnrolmentUid = ?""", readOnly = false)) { _stmt ->
            _stmt.setLong(1, enrolment.clazzEnrolmentPersonUid)
            _stmt.setLong(2, enrolment.clazzEnrolmentClazzUid)
            _stmt.setInt(3, enrolment.clazzEnrolmentRole)
            _stmt.setLong(4, enrolment.clazzEnrolmentDateJoined)
            _stmt.setLong(5, enrolment.clazzEnrolmentDateLeft)
            _stmt.setBoolean(6, enrolment.clazzEnrolmentActive)
            _stmt.setLong(7, enrolment.clazzEnrolmentLeavingReasonUid)
            _stmt.setLong(8, enrolment.clazzEnrolmentLct)
            // The uid is bound at position 9 because the WHERE placeholder follows the eight SET
            // placeholders.
            _stmt.setLong(9, enrolment.clazzEnrolmentUid)
            _stmt.executeUpdate()
        }

    /** The person's enrolments in the course, newest first, with their leaving reasons. */
    override fun findEnrolmentsFlow(clazzUid: Long, accountPersonUid: Long): Flow<List<ClazzEnrolmentWithLeavingReason>> =
        LiveDataQuery(db, arrayOf("ClazzEnrolment", "LeavingReason")) {
            // Appending to withLeavingReasonSql supplies the WHERE clause the prefix lacks.
            DatabaseHelper.prepareAndUseStatement(db, RawQuery("""$withLeavingReasonSql
             WHERE ClazzEnrolment.clazzEnrolmentClazzUid = ?
               AND ClazzEnrolment.clazzEnrolmentPersonUid = ?
          ORDER BY ClazzEnrolment.clazzEnrolmentDateJoined DESC""", readOnly = true)) { _stmt ->
                _stmt.setLong(1, clazzUid)
                _stmt.setLong(2, accountPersonUid)
                _stmt.executeQuery().use { it.mapRows(ClazzEnrolmentWithLeavingReason::class) }
            }
        }

    /**
     * Looks up one enrolment by its uid and returns null when there is none.
     */
    override suspend fun findEnrolmentWithLeavingReason(enrolmentUid: Long): ClazzEnrolmentWithLeavingReason? =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""$withLeavingReasonSql
             WHERE ClazzEnrolment.clazzEnrolmentUid = ?""", readOnly = true)) { _stmt ->
            _stmt.setLong(1, enrolmentUid)
            _stmt.executeQuery().use { it.mapRows(ClazzEnrolmentWithLeavingReason::class).firstOrNull() }
        }

    /** Every enrolment of the course with the enrolled person's names, by name. */
    override fun findEnrolmentSummariesFlow(clazzUid: Long, accountPersonUid: Long): Flow<List<EnrolmentSummary>> =
        LiveDataQuery(db, arrayOf("ClazzEnrolment", "Person")) {
            // The LEFT JOIN keeps enrolments whose person row is missing, with null names.
            DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
            SELECT ClazzEnrolment.*, Person.firstNames, Person.lastName
              FROM ClazzEnrolment
                   LEFT JOIN Person ON Person.personUid = ClazzEnrolment.clazzEnrolmentPersonUid
             WHERE ClazzEnrolment.clazzEnrolmentClazzUid = ?
          ORDER BY Person.firstNames, Person.lastName""", readOnly = true)) { _stmt ->
                _stmt.setLong(1, clazzUid)
                _stmt.executeQuery().use { it.mapRows(EnrolmentSummary::class) }
            }
        }

    /**
     * Returns the most recent enrolment by join date, with its course's columns from a LEFT JOIN,
     * so a missing Clazz row still returns the enrolment. Only one row comes back even when the
     * person enrolled several times.
     */
    override suspend fun findEnrolmentByClazzAndPerson(clazzUid: Long, personUid: Long): ClazzEnrolmentWithDetails? =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        SELECT ClazzEnrolment.*, Clazz.*
          FROM ClazzEnrolment
               LEFT JOIN Clazz ON Clazz.clazzUid = ClazzEnrolment.clazzEnrolmentClazzUid
         WHERE ClazzEnrolment.clazzEnrolmentClazzUid = ?
           AND ClazzEnrolment.clazzEnrolmentPersonUid = ?
      ORDER BY ClazzEnrolment.clazzEnrolmentDateJoined DESC
         LIMIT 1""", readOnly = true)) { _stmt ->
            _stmt.setLong(1, clazzUid)
            _stmt.setLong(2, personUid)
            // firstOrNull turns no match into null.
            _stmt.executeQuery().use { it.mapRows(ClazzEnrolmentWithDetails::class).firstOrNull() }
        }

    /**
     * BETWEEN includes both ends. Example: with joined 100 and left 200, time 100 or 200 matches
     * and 201 does not. Every overlapping enrolment is returned, so the list can hold more than
     * one row or be empty.
     */
    override suspend fun getAllEnrolmentsAtTimeByClazzAndPerson(clazzUid: Long, accountPersonUid: Long,
            time: Long): List<ClazzEnrolment> =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        SELECT ClazzEnrolment.*
          FROM ClazzEnrolment
         WHERE ClazzEnrolment.clazzEnrolmentClazzUid = ?
           AND ClazzEnrolment.clazzEnrolmentPersonUid = ?
           AND ? BETWEEN ClazzEnrolment.clazzEnrolmentDateJoined AND ClazzEnrolment.clazzEnrolmentDateLeft""",
            readOnly = true)) { _stmt ->
            _stmt.setLong(1, clazzUid)
            _stmt.setLong(2, accountPersonUid)
            _stmt.setLong(3, time)
            _stmt.executeQuery().use { it.mapRows(ClazzEnrolment::class) }
        }

    /**
     * Members of the course with roleId whose name matches (SQL LIKE; null matches all), enrolled at
     * timestamp unless inactive is not 0. sortOrder 1 sorts by first names, 2 by last name.
     */
    override fun findByClazzUidAndRole(clazzUid: Long, roleId: Int, sortOrder: Int, name: String?, inactive: Int,
            role: Long, timestamp: Long, accountPersonUid: Long): PagingSource<Int, PersonWithEnrolmentDetails> =
        QueryPagingSource(db, arrayOf("ClazzEnrolment", "Person"), """
            SELECT Person.*, ClazzEnrolment.*
              FROM ClazzEnrolment
                   JOIN Person ON Person.personUid = ClazzEnrolment.clazzEnrolmentPersonUid
             WHERE ClazzEnrolment.clazzEnrolmentClazzUid = ?
               AND ClazzEnrolment.clazzEnrolmentRole = ?
               AND (CAST(? AS TEXT) IS NULL OR Person.firstNames || ' ' || Person.lastName LIKE ?)
               AND (? != 0 OR ? BETWEEN ClazzEnrolment.clazzEnrolmentDateJoined AND ClazzEnrolment.clazzEnrolmentDateLeft)
             ORDER BY CASE(?) WHEN 1 THEN Person.firstNames WHEN 2 THEN Person.lastName ELSE '' END
            """,
            PersonWithEnrolmentDetails::class, bind = { stmt ->
                stmt.setLong(1, clazzUid)
                stmt.setInt(2, roleId)
                stmt.setString(3, name)
                stmt.setString(4, name)
                stmt.setInt(5, inactive)
                stmt.setLong(6, timestamp)
                stmt.setInt(7, sortOrder)
                7
            })
}
