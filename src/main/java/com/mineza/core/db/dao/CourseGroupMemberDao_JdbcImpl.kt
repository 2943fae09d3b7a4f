/*
 * Stores course group members and lists a course's students together with their membership in one
 * group set. Two insert adapters share one column binding: the plain adapter backs insert and
 * insertAsync, and the upsert adapter backs the bulk replace. Each adapter picks its SQL by the
 * database type it reports. The read joins enrolments to people and left-joins the member rows of
 * a single group set. The Flow form passes that same suspend read, together with the tables it
 * reads, to LiveDataQuery.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.db.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.ext.mapRows
import com.mineza.door.flow.LiveDataQuery
import com.mineza.lib.db.entities.CourseGroupMember
import com.mineza.shared.db.entities.CourseGroupMemberDetails
import java.sql.PreparedStatement
import kotlinx.coroutines.flow.Flow

/**
 * JDBC implementation of CourseGroupMemberDao.
 */
class CourseGroupMemberDao_JdbcImpl(val db: Database) : CourseGroupMemberDao() {

    /**
     * This is the plain insert: a row whose cgmUid is already stored clashes on the key. The
     * upsert adapter below is the one that overwrites.
     */
    private val _insertAdapterCourseGroupMember_ = object : InsertAdapter<CourseGroupMember>(db) {
        override fun getInsertSql(returnsId: Boolean): String = when(dbType()) {
            // Type 1 passes the uid through as bound, so a zero uid reaches the column as null
            // (see bind).
            1 -> "INSERT INTO CourseGroupMember (cgmUid, cgmSetUid, cgmGroupNumber, cgmPersonUid, cgmLct) VALUES(?, ?, ?, ?, ?)"
            // Type 2 falls back to the sequence when the uid is null, and appends RETURNING cgmUid
            // only when the caller wants the new id back. Any other type throws.
            2 -> "INSERT INTO CourseGroupMember (cgmUid, cgmSetUid, cgmGroupNumber, cgmPersonUid, cgmLct) VALUES(COALESCE(?,nextval('CourseGroupMember_cgmUid_seq')), ?, ?, ?, ?)" +
                    if(returnsId) " RETURNING cgmUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        override fun bind(stmt: PreparedStatement, entity: CourseGroupMember) {
            // A uid of 0 means not yet assigned. Binding null lets the COALESCE draw the next
            // sequence value instead of storing 0.
            if(entity.cgmUid == 0L) {
                stmt.setObject(1, null)
            } else {
                stmt.setLong(1, entity.cgmUid)
            }
            // Positions 2 to 5 follow the column list used by both adapters' SQL.
            stmt.setLong(2, entity.cgmSetUid)
            stmt.setInt(3, entity.cgmGroupNumber)
            stmt.setLong(4, entity.cgmPersonUid)
            stmt.setLong(5, entity.cgmLct)
        }
    }
    private val _insertAdapterCourseGroupMember_upsert = object : InsertAdapter<CourseGroupMember>(db) {
        override fun getInsertSql(returnsId: Boolean): String = when(dbType()) {
            // INSERT OR REPLACE replaces any stored row that clashes on a unique key, cgmUid
            // included.
            1 -> "INSERT OR REPLACE INTO CourseGroupMember (cgmUid, cgmSetUid, cgmGroupNumber, cgmPersonUid, cgmLct) VALUES(?, ?, ?, ?, ?)"
            // On a clash on cgmUid, every other column takes the incoming value, so a member that
            // is sent again overwrites the stored one.
            2 -> "INSERT INTO CourseGroupMember (cgmUid, cgmSetUid, cgmGroupNumber, cgmPersonUid, cgmLct) VALUES(COALESCE(?,nextval('CourseGroupMember_cgmUid_seq')), ?, ?, ?, ?) ON CONFLICT (cgmUid) DO UPDATE SET cgmSetUid = excluded.cgmSetUid, cgmGroupNumber = excluded.cgmGroupNumber, cgmPersonUid = excluded.cgmPersonUid, cgmLct = excluded.cgmLct" +
                    if(returnsId) " RETURNING cgmUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        // Both statements list the columns in the same order, so the plain adapter's binding
        // serves here unchanged.
        override fun bind(stmt: PreparedStatement, entity: CourseGroupMember) = _insertAdapterCourseGroupMember_.bind(stmt, entity)
    }

    /**
     * Returns the row id from the plain adapter. insert below does the same write without
     * suspending.
     */
    override suspend fun insertAsync(entity: CourseGroupMember): Long = _insertAdapterCourseGroupMember_.insertAsync(entity)

    override fun insert(entity: CourseGroupMember): Long = _insertAdapterCourseGroupMember_.insert(entity)

    override suspend fun replaceCourseGroupMembers(courseGroupMember: List<CourseGroupMember>) {
        // Goes through the upsert adapter, so members already stored under the same cgmUid are
        // overwritten rather than rejected.
        _insertAdapterCourseGroupMember_upsert.insertListAsync(courseGroupMember)
    }

    /**
     * The course's students enrolled at time (only those whose enrolment is active when activeFilter
     * is not 0), each with their member row in the group set cgsUid, by group and name.
     */
    override suspend fun findByCourseGroupSetAndClazz(cgsUid: Long, clazzUid: Long, time: Long, activeFilter: Int,
            accountPersonUid: Long): List<CourseGroupMemberDetails> =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        SELECT Person.personUid, Person.firstNames, Person.lastName, CourseGroupMember.*
          FROM ClazzEnrolment
               JOIN Person ON Person.personUid = ClazzEnrolment.clazzEnrolmentPersonUid
               LEFT JOIN CourseGroupMember
                    ON CourseGroupMember.cgmPersonUid = Person.personUid
                   AND CourseGroupMember.cgmSetUid = ?
         WHERE ClazzEnrolment.clazzEnrolmentClazzUid = ?
           AND ClazzEnrolment.clazzEnrolmentRole = 1000
           AND ? BETWEEN ClazzEnrolment.clazzEnrolmentDateJoined AND ClazzEnrolment.clazzEnrolmentDateLeft
           AND (? = 0 OR ClazzEnrolment.clazzEnrolmentActive)
      ORDER BY CourseGroupMember.cgmGroupNumber, Person.firstNames, Person.lastName""", readOnly = true)) { _stmt ->
            _stmt.setLong(1, cgsUid)
            // Bind order follows the placeholders: the group set in the join, then the course, the
            // time and the active filter.
            _stmt.setLong(2, clazzUid)
            // BETWEEN includes both ends, so a student who joined or left exactly at time still
            // counts.
            _stmt.setLong(3, time)
            _stmt.setInt(4, activeFilter)
            // Because of the LEFT JOIN, a student with no member row in this set still comes back,
            // with null member columns.
            _stmt.executeQuery().use { it.mapRows(CourseGroupMemberDetails::class) }
        }

    /**
     * Reruns the suspend read through LiveDataQuery. The table array names the three tables that
     * the query reads.
     */
    override fun findByCourseGroupSetAndClazzAsFlow(cgsUid: Long, clazzUid: Long, time: Long, activeFilter: Int,
            accountPersonUid: Long): Flow<List<CourseGroupMemberDetails>> =
        LiveDataQuery(db, arrayOf("ClazzEnrolment", "Person", "CourseGroupMember")) {
            findByCourseGroupSetAndClazz(cgsUid, clazzUid, time, activeFilter, accountPersonUid)
        }
}
