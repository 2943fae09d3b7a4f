/*
 * Stores enrolment requests and reads them by person or by course. New requests go through a
 * single plain insert adapter. Status changes are a bulk UPDATE that moves rows from pending to 3.
 * The person's list is a Flow through LiveDataQuery over EnrolmentRequest and Clazz. The course's
 * list is a paged query over EnrolmentRequest and Person.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.db.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.ext.mapRows
import com.mineza.door.flow.LiveDataQuery
import com.mineza.model.db.composites.EnrolmentRequestAndContext
import com.mineza.model.db.composites.PendingEnrolmentDetails
import com.mineza.model.db.entities.EnrolmentRequest
import java.sql.PreparedStatement
import kotlinx.coroutines.flow.Flow

/**
 * JDBC implementation of EnrolmentRequestDao. A request is pending while erStatus is 1.
 */
class EnrolmentRequestDao_JdbcImpl(val db: Database) : EnrolmentRequestDao() {

    private val _insertAdapterEnrolmentRequest_ = object : InsertAdapter<EnrolmentRequest>(db) {
        override fun getInsertSql(returnsId: Boolean): String = when(dbType()) {
            // Type 1 inserts the uid as bound. Type 2 takes the next sequence value when the uid
            // is null and returns the new uid only on request. Other types throw.
            1 -> "INSERT INTO EnrolmentRequest (erUid, erClazzUid, erPersonUid, erStatus, erRequestTime, erLct) VALUES(?, ?, ?, ?, ?, ?)"
            2 -> "INSERT INTO EnrolmentRequest (erUid, erClazzUid, erPersonUid, erStatus, erRequestTime, erLct) VALUES(COALESCE(?,nextval('EnrolmentRequest_erUid_seq')), ?, ?, ?, ?, ?)" +
                    if(returnsId) " RETURNING erUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        override fun bind(stmt: PreparedStatement, entity: EnrolmentRequest) {
            // An unassigned uid of 0 is bound as null.
            if(entity.erUid == 0L) {
                stmt.setObject(1, null)
            } else {
                stmt.setLong(1, entity.erUid)
            }
            stmt.setLong(2, entity.erClazzUid)
            stmt.setLong(3, entity.erPersonUid)
            // erStatus is stored as given, and 1 is the value that hasPendingRequests treats as
            // pending.
            stmt.setInt(4, entity.erStatus)
            stmt.setLong(5, entity.erRequestTime)
            stmt.setLong(6, entity.erLct)
        }
    }

    override suspend fun insertRequests(request: EnrolmentRequest) {
        // The generated uid is dropped, because this method returns nothing.
        _insertAdapterEnrolmentRequest_.insertAsync(request)
    }

    /**
     * Looks only at status 1, so withdrawn or otherwise settled requests don't count.
     */
    override suspend fun hasPendingRequests(personUid: Long, clazzUid: Long): Boolean =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        SELECT EXISTS(SELECT 1
                        FROM EnrolmentRequest
                       WHERE EnrolmentRequest.erPersonUid = ?
                         AND EnrolmentRequest.erClazzUid = ?
                         AND EnrolmentRequest.erStatus = 1)""", readOnly = true)) { _stmt ->
            _stmt.setLong(1, personUid)
            _stmt.setLong(2, clazzUid)
            // EXISTS gives one row, and the guard returns false if none arrives.
            _stmt.executeQuery().use { it.next() && it.getBoolean(1) }
        }

    override fun findRequestsForUserAsFlow(personUid: Long, status: Int): Flow<List<EnrolmentRequestAndContext>> =
        LiveDataQuery(db, arrayOf("EnrolmentRequest", "Clazz")) {
            // The LEFT JOIN keeps requests whose course row is gone, with null course columns. The
            // newest request comes first.
            DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
            SELECT EnrolmentRequest.*, Clazz.*
              FROM EnrolmentRequest
                   LEFT JOIN Clazz ON Clazz.clazzUid = EnrolmentRequest.erClazzUid
             WHERE EnrolmentRequest.erPersonUid = ?
               AND EnrolmentRequest.erStatus = ?
          ORDER BY EnrolmentRequest.erRequestTime DESC""", readOnly = true)) { _stmt ->
                _stmt.setLong(1, personUid)
                // status filters on an exact erStatus value, for example 1 for the pending
                // requests.
                _stmt.setInt(2, status)
                _stmt.executeQuery().use { it.mapRows(EnrolmentRequestAndContext::class) }
            }
        }

    /** Withdraws the person's pending requests for the course (status 3), as of timesEnrolled. */
    override suspend fun replaceRequestsForUser(clazzUid: Long, personUid: Int, timesEnrolled: Long) {
        // Only rows still at status 1 change, so a second call for the same course and person
        // finds nothing to update.
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        UPDATE EnrolmentRequest
           SET erStatus = 3,
               erLct = ?
         WHERE erClazzUid = ?
           AND erPersonUid = ?
           AND erStatus = 1""", readOnly = false)) { _stmt ->
            _stmt.setLong(1, timesEnrolled)
            _stmt.setLong(2, clazzUid)
            // The Int person uid is widened to Long, matching how the insert adapter binds
            // erPersonUid.
            _stmt.setLong(3, personUid.toLong())
            // The count of updated rows is not passed back to the caller.
            _stmt.executeUpdate()
        }
    }

    /**
     * The course's requests with erStatus statusQueryType (or every status when status is false),
     * with the names of who asks. sortOrder "name" sorts by first names, otherwise newest first.
     */
    override fun findPendingEnrolmentsForCourse(clazzUid: Long, status: Boolean, statusQueryType: Int, sortOrder: String,
            timesEnrolled: Int): PagingSource<Int, PendingEnrolmentDetails> =
        QueryPagingSource(db, arrayOf("EnrolmentRequest", "Person"), """
            SELECT EnrolmentRequest.*, Person.firstNames, Person.lastName
              FROM EnrolmentRequest
                   LEFT JOIN Person ON Person.personUid = EnrolmentRequest.erPersonUid
             WHERE EnrolmentRequest.erClazzUid = ?
               AND (NOT CAST(? AS BOOLEAN) OR EnrolmentRequest.erStatus = ?)
             ORDER BY CASE(?) WHEN 'name' THEN Person.firstNames ELSE '' END,
                      EnrolmentRequest.erRequestTime DESC
            """,
            PendingEnrolmentDetails::class, bind = { stmt ->
                stmt.setLong(1, clazzUid)
                stmt.setBoolean(2, status)
                stmt.setInt(3, statusQueryType)
                stmt.setString(4, sortOrder)
                4
            })
}
