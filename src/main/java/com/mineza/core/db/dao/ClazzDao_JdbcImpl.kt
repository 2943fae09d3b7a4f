/*
 * Runs course queries over JDBC against one Database. Each method binds its parameters to a
 * RawQuery through DatabaseHelper.prepareAndUseStatement and maps result rows onto entity classes
 * with mapRows. The uid lookups that return a course all go through findHolidayCalendars, and the
 * name, time zone, title and permission-detail methods build on findByUid. Flow methods wrap a
 * query in LiveDataQuery with the tables it reads, the paged lists use QueryPagingSource, whose
 * bind lambda returns the number of placeholders it set, and the blocking variants wrap a suspend
 * query in runBlocking.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.database.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.ext.mapRows
import com.mineza.door.flow.LiveDataQuery
import com.mineza.lib.db.composites.ClazzAndDetailPermissions
import com.mineza.lib.db.composites.ClazzNameAndTerminology
import com.mineza.lib.db.composites.ClazzSummary
import com.mineza.lib.db.composites.EnrolmentSummary
import com.mineza.lib.db.entities.Clazz
import com.mineza.lib.db.entities.ClazzListItem
import com.mineza.lib.db.entities.ClazzPermissions
import com.mineza.lib.db.entities.ClazzWithDisplayDetails
import com.mineza.lib.db.entities.ClazzWithHolidayCalendar
import com.mineza.lib.db.entities.ClazzWithListDisplayDetails
import com.mineza.lib.db.entities.Location
import java.sql.PreparedStatement
import kotlinx.coroutines.flow.Flow

/**
 * JDBC implementation of ClazzDao. Students are enrolled with role 1000, teachers with 1001; an
 * enrolment counts while clazzEnrolmentActive is set.
 */
class ClazzDao_JdbcImpl(val db: Database) : ClazzDao() {

    /**
     * Inline Clazz insert adapter with 12 columns. A clazzUid of 0 is bound as NULL so that type
     * 2's COALESCE draws from Clazz_clazzUid_seq. Example: clazzUid 0 gets the next sequence
     * value, while clazzUid 9 stays 9. Type 1 ignores returnsId, and other types throw.
     */
    private val _insertAdapterClazz_ = object : InsertAdapter<Clazz>(db) {
        override fun getInsertSql(returnsId: Boolean): String = when(dbType()) {
            1 -> "INSERT INTO Clazz (clazzUid, clazzName, clazzDesc, clazzCode, clazzTimeZone, clazzHolidayUMCalendarUid, clazzLocationUid, clazzTerminologyUid, clazzStartTime, clazzEndTime, isClazzActive, clazzLct) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
            2 -> "INSERT INTO Clazz (clazzUid, clazzName, clazzDesc, clazzCode, clazzTimeZone, clazzHolidayUMCalendarUid, clazzLocationUid, clazzTerminologyUid, clazzStartTime, clazzEndTime, isClazzActive, clazzLct) VALUES(COALESCE(?,nextval('Clazz_clazzUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" +
                    if(returnsId) " RETURNING clazzUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        // Placeholder positions must match the column order in both statements above.
        override fun bind(stmt: PreparedStatement, entity: Clazz) {
            if(entity.clazzUid == 0L) {
                stmt.setObject(1, null)
            } else {
                stmt.setLong(1, entity.clazzUid)
            }
            stmt.setString(2, entity.clazzName)
            stmt.setString(3, entity.clazzDesc)
            // clazzCode is the column findByClazzCode matches on.
            stmt.setString(4, entity.clazzCode)
            stmt.setString(5, entity.clazzTimeZone)
            stmt.setLong(6, entity.clazzHolidayUMCalendarUid)
            stmt.setLong(7, entity.clazzLocationUid)
            stmt.setLong(8, entity.clazzTerminologyUid)
            stmt.setLong(9, entity.clazzStartTime)
            stmt.setLong(10, entity.clazzEndTime)
            // isClazzActive is the column that getClazzListFactory's showHiddenVal test reads.
            stmt.setBoolean(11, entity.isClazzActive)
            stmt.setLong(12, entity.clazzLct)
        }
    }

    /**
     * Shared by getClazzSummaryFlow and getClazzWithDisplayDetails. The two correlated subqueries
     * count enrolment rows, not distinct persons, so one student with two active enrolments counts
     * twice. Example: three active role-1000 rows and one inactive row give numStudents 3.
     */
    private val summarySql = """
        SELECT Clazz.*,
               (SELECT COUNT(*) FROM ClazzEnrolment
                 WHERE ClazzEnrolment.clazzEnrolmentClazzUid = Clazz.clazzUid
                   AND ClazzEnrolment.clazzEnrolmentRole = 1000
                   AND ClazzEnrolment.clazzEnrolmentActive) AS numStudents,
               (SELECT COUNT(*) FROM ClazzEnrolment
                 WHERE ClazzEnrolment.clazzEnrolmentClazzUid = Clazz.clazzUid
                   AND ClazzEnrolment.clazzEnrolmentRole = 1001
                   AND ClazzEnrolment.clazzEnrolmentActive) AS numTeachers
          FROM Clazz
         WHERE Clazz.clazzUid = ?
    """

    /**
     * Uses an inner join, so a course whose clazzLocationUid matches no Location row yields
     * nothing: the suspend form returns null and the blocking form returns an empty list.
     */
    private val locationSql = """
        SELECT Location.*
          FROM Location
               JOIN Clazz ON Clazz.clazzLocationUid = Location.locationUid
         WHERE Clazz.clazzUid = ?
    """

    /**
     * The blocking and suspend inserts share one adapter, so they write identical SQL.
     */
    override fun insert(entity: Clazz): Long = _insertAdapterClazz_.insert(entity)

    override suspend fun insertAsync(entity: Clazz): Long = _insertAdapterClazz_.insertAsync(entity)

    /**
     * LIMIT 1 has no ORDER BY, so when several courses share a name, the database decides which
     * one is returned.
     */
    override suspend fun findByName(name: String): Clazz? =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("SELECT * FROM Clazz WHERE clazzName = ? LIMIT 1", readOnly = true)) { _stmt ->
            _stmt.setString(1, name)
            // firstOrNull gives null when no course has the name.
            _stmt.executeQuery().use { it.mapRows(Clazz::class).firstOrNull() }
        }

    /**
     * Same pattern as findByName, matched on clazzCode.
     */
    override suspend fun findByClazzCode(code: String): Clazz? =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("SELECT * FROM Clazz WHERE clazzCode = ? LIMIT 1", readOnly = true)) { _stmt ->
            _stmt.setString(1, code)
            _stmt.executeQuery().use { it.mapRows(Clazz::class).firstOrNull() }
        }

    /**
     * findByUidAsFlow, the title, name and time zone getters, and clazzAndDetailPermissionsAsFlow
     * all call this, so they share the single query in findHolidayCalendars.
     */
    override suspend fun findByUid(uid: Long): Clazz? = findByUidWithHolidayCalendarAsync(uid)

    /**
     * The tables array names Clazz, the only table findByUid reads. If that query gains a join,
     * add the new table to the array as well.
     */
    override fun findByUidAsFlow(uid: Long): Flow<Clazz?> = LiveDataQuery(db, arrayOf("Clazz")) { findByUid(uid) }

    /**
     * Takes the first row for the uid, or null when there are none.
     */
    override suspend fun findByUidWithHolidayCalendarAsync(uid: Long): ClazzWithHolidayCalendar? =
        findHolidayCalendars(uid).firstOrNull()

    /**
     * runBlocking blocks the calling thread until the suspend query returns, so call this only
     * where blocking is acceptable.
     */
    override fun findHolidayCalendarsByUid(uid: Long): List<ClazzWithHolidayCalendar> =
        kotlinx.coroutines.runBlocking { findHolidayCalendars(uid) }

    /**
     * Selects only Clazz columns for the uid and maps each row onto ClazzWithHolidayCalendar.
     */
    private suspend fun findHolidayCalendars(uid: Long): List<ClazzWithHolidayCalendar> =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("SELECT * FROM Clazz WHERE clazzUid = ?", readOnly = true)) { _stmt ->
            _stmt.setLong(1, uid)
            _stmt.executeQuery().use { it.mapRows(ClazzWithHolidayCalendar::class) }
        }

    /**
     * The suspend form keeps only the first Location, while the blocking form below returns the
     * whole list from the same locationSql.
     */
    override suspend fun getAllByClazzUidSuspend(clazzUid: Long): Location? =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery(locationSql, readOnly = true)) { _stmt ->
            _stmt.setLong(1, clazzUid)
            _stmt.executeQuery().use { it.mapRows(Location::class).firstOrNull() }
        }

    override fun getAllByClazzUid(clazzUid: Long): List<Location?> = kotlinx.coroutines.runBlocking {
        DatabaseHelper.prepareAndUseStatement(db, RawQuery(locationSql, readOnly = true)) { _stmt ->
            _stmt.setLong(1, clazzUid)
            _stmt.executeQuery().use { it.mapRows(Location::class) }
        }
    }

    /**
     * Writes every column except clazzUid, which selects the row and is bound last because its
     * placeholder follows the SET list. Returns the update count, which is 0 when no course has
     * that uid.
     */
    override suspend fun update(clazz: Clazz): Int =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        UPDATE Clazz
           SET clazzName = ?,
               clazzDesc = ?,
               clazzCode = ?,
               clazzTimeZone = ?,
               clazzHolidayUMCalendarUid = ?,
               clazzLocationUid = ?,
               clazzTerminologyUid = ?,
               clazzStartTime = ?,
               clazzEndTime = ?,
               isClazzActive = ?,
               clazzLct = ?
         WHERE clazzUid = ?""", readOnly = false)) { _stmt ->
            _stmt.setString(1, clazz.clazzName)
            _stmt.setString(2, clazz.clazzDesc)
            _stmt.setString(3, clazz.clazzCode)
            _stmt.setString(4, clazz.clazzTimeZone)
            _stmt.setLong(5, clazz.clazzHolidayUMCalendarUid)
            _stmt.setLong(6, clazz.clazzLocationUid)
            _stmt.setLong(7, clazz.clazzTerminologyUid)
            _stmt.setLong(8, clazz.clazzStartTime)
            _stmt.setLong(9, clazz.clazzEndTime)
            _stmt.setBoolean(10, clazz.isClazzActive)
            _stmt.setLong(11, clazz.clazzLct)
            _stmt.setLong(12, clazz.clazzUid)
            _stmt.executeUpdate()
        }

    /**
     * Courses whose name matches searchText (SQL LIKE), leaving out the uids in sortedByFilter.
     * showHiddenVal 0 hides inactive courses; filter other than 0 keeps only courses the account is
     * enrolled in at currentTime. sortOrder 1 sorts by name ascending, 2 descending.
     */
    override fun getClazzListFactory(searchText: String, accountPersonUid: Long, sortedByFilter: List<Long>,
            showHiddenVal: Int, filter: Int, sortOrder: Long, currentTime: Long): PagingSource<Int, ClazzListItem> =
        QueryPagingSource(db, arrayOf("Clazz", "ClazzEnrolment"), """
            SELECT Clazz.*
              FROM Clazz
             WHERE Clazz.clazzName LIKE ?
               AND Clazz.clazzUid NOT IN (?)
               AND (? != 0 OR Clazz.isClazzActive)
               AND (? = 0 OR EXISTS(SELECT 1 FROM ClazzEnrolment
                                     WHERE ClazzEnrolment.clazzEnrolmentClazzUid = Clazz.clazzUid
                                       AND ClazzEnrolment.clazzEnrolmentPersonUid = ?
                                       AND ? BETWEEN ClazzEnrolment.clazzEnrolmentDateJoined
                                                 AND ClazzEnrolment.clazzEnrolmentDateLeft))
             ORDER BY CASE(?) WHEN 1 THEN Clazz.clazzName ELSE '' END ASC,
                      CASE(?) WHEN 2 THEN Clazz.clazzName ELSE '' END DESC
            """,
            ClazzListItem::class, hasListParams = true, bind = { stmt ->
                stmt.setString(1, searchText)
                stmt.setArray(2, stmt.connection.createArrayOf("BIGINT", sortedByFilter.toTypedArray()))
                stmt.setInt(3, showHiddenVal)
                stmt.setInt(4, filter)
                stmt.setLong(5, accountPersonUid)
                stmt.setLong(6, currentTime)
                stmt.setLong(7, sortOrder)
                stmt.setLong(8, sortOrder)
                8
            })

    /**
     * Courses matching searchQuery (SQL LIKE) that the account is enrolled in at timestamp or holds a
     * course permission on, leaving out those in excludeMembersOfClazzUid and, when excludeSelected
     * is not 0, the course selectedUids. sortOrder 1 sorts by name ascending, 2 descending.
     */
    override fun findClazzesWithPermission(searchQuery: String, accountPersonUid: Long,
            excludeMembersOfClazzUid: List<Long>, sortOrder: Int, excludeSelected: Int, selectedUids: Long,
            timestamp: Long): PagingSource<Int, ClazzWithListDisplayDetails> =
        QueryPagingSource(db, arrayOf("Clazz", "ClazzEnrolment", "CoursePermission"), """
            SELECT Clazz.*
              FROM Clazz
             WHERE Clazz.clazzName LIKE ?
               AND Clazz.clazzUid NOT IN (?)
               AND (? = 0 OR Clazz.clazzUid != ?)
               AND (EXISTS(SELECT 1 FROM ClazzEnrolment
                            WHERE ClazzEnrolment.clazzEnrolmentClazzUid = Clazz.clazzUid
                              AND ClazzEnrolment.clazzEnrolmentPersonUid = ?
                              AND ? BETWEEN ClazzEnrolment.clazzEnrolmentDateJoined
                                        AND ClazzEnrolment.clazzEnrolmentDateLeft)
                    OR EXISTS(SELECT 1 FROM CoursePermission
                               WHERE CoursePermission.cpClazzUid = Clazz.clazzUid
                                 AND CoursePermission.cpToPersonUid = ?
                                 AND NOT CoursePermission.cpIsDeleted))
             ORDER BY CASE(?) WHEN 1 THEN Clazz.clazzName ELSE '' END ASC,
                      CASE(?) WHEN 2 THEN Clazz.clazzName ELSE '' END DESC
            """,
            ClazzWithListDisplayDetails::class, hasListParams = true, bind = { stmt ->
                stmt.setString(1, searchQuery)
                stmt.setArray(2, stmt.connection.createArrayOf("BIGINT", excludeMembersOfClazzUid.toTypedArray()))
                stmt.setInt(3, excludeSelected)
                stmt.setLong(4, selectedUids)
                stmt.setLong(5, accountPersonUid)
                stmt.setLong(6, timestamp)
                stmt.setLong(7, accountPersonUid)
                stmt.setInt(8, sortOrder)
                stmt.setInt(9, sortOrder)
                9
            })

    /**
     * Emits the person's latest enrolment in the course by join date, together with the person's
     * names. The LEFT JOIN keeps the enrolment when no Person row matches, leaving the names null.
     * Emits null when the person has no enrolment in the course.
     */
    override fun getEnrolmentsFlow(clazzUid: Long, personUid: Long): Flow<EnrolmentSummary?> =
        LiveDataQuery(db, arrayOf("ClazzEnrolment", "Person")) {
            DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
            SELECT ClazzEnrolment.*, Person.firstNames, Person.lastName
              FROM ClazzEnrolment
                   LEFT JOIN Person ON Person.personUid = ClazzEnrolment.clazzEnrolmentPersonUid
             WHERE ClazzEnrolment.clazzEnrolmentClazzUid = ?
               AND ClazzEnrolment.clazzEnrolmentPersonUid = ?
          ORDER BY ClazzEnrolment.clazzEnrolmentDateJoined DESC
             LIMIT 1
            """, readOnly = true)) { _stmt ->
                _stmt.setLong(1, clazzUid)
                _stmt.setLong(2, personUid)
                _stmt.executeQuery().use { it.mapRows(EnrolmentSummary::class).firstOrNull() }
            }
        }

    /**
     * Computes permissions with PermissionsFlowBlock, given the course and account plus 0 and an
     * empty string, and invokes it on the Database the query block receives. Only its
     * permissionsFlag is copied into a new ClazzPermissions.
     */
    override fun getClazzPermissionsFlow(clazzUid: Long, accountPersonUid: Long): Flow<ClazzPermissions> =
        LiveDataQuery.create(_db = db, _tableNames = arrayOf("CoursePermission", "ClazzEnrolment", "SystemPermission")) {
            ClazzPermissions().apply {
                permissionsFlag = PermissionsFlowBlock(clazzUid, accountPersonUid, 0, "")(it).permissionsFlag
            }
        }

    override fun clazzAndDetailPermissionsAsFlow(uid: Long, accountPersonUid: Long): Flow<ClazzAndDetailPermissions?> =
        LiveDataQuery.create(_db = db, _tableNames = arrayOf("Clazz", "CoursePermission", "ClazzEnrolment", "SystemPermission")) {
            // When no course has the uid, the flow emits null and no permission lookup runs.
            findByUid(uid)?.let { clazz ->
                ClazzAndDetailPermissions().apply {
                    this.clazz = clazz
                    // The course and its flag come from separate queries within the same run of
                    // the block.
                    permissionsFlag = PermissionsFlowBlock(uid, accountPersonUid, 0, "")(db).permissionsFlag
                }
            }
        }

    /**
     * Emits null when the course is missing, unlike getClazzNameByUid, which returns an empty
     * string.
     */
    override fun getTitleByUidAsFlow(clazzUid: Long): Flow<String?> =
        LiveDataQuery(db, arrayOf("Clazz")) { findByUid(clazzUid)?.clazzName }

    override suspend fun getClazzNameByUid(clazzUid: Long): String = findByUid(clazzUid)?.clazzName ?: ""

    /**
     * Returns null at least when no course has the uid.
     */
    override suspend fun getClazzTimeZoneByClazzUidAsync(clazzUid: Long): String? = findByUid(clazzUid)?.clazzTimeZone

    /**
     * getClazzSummaryFlow and getClazzWithDisplayDetails differ only in the class the rows are
     * mapped onto.
     */
    override fun getClazzSummaryFlow(clazzUid: Long): Flow<ClazzSummary?> = summaryFlow(clazzUid, ClazzSummary::class)

    override fun getClazzWithDisplayDetails(uid: Long, accountPersonUid: Long): Flow<ClazzWithDisplayDetails?> =
        summaryFlow(uid, ClazzWithDisplayDetails::class)

    /**
     * T must extend ClazzSummary. mapRows fills it from Clazz.* plus the numStudents and
     * numTeachers columns of summarySql, and firstOrNull makes a missing course emit null. The
     * tables array lists Clazz and ClazzEnrolment, the two tables summarySql reads.
     */
    private fun <T : ClazzSummary> summaryFlow(clazzUid: Long, kClass: kotlin.reflect.KClass<T>): Flow<T?> =
        LiveDataQuery(db, arrayOf("Clazz", "ClazzEnrolment")) {
            DatabaseHelper.prepareAndUseStatement(db, RawQuery(summarySql, readOnly = true)) { _stmt ->
                _stmt.setLong(1, clazzUid)
                _stmt.executeQuery().use { it.mapRows(kClass).firstOrNull() }
            }
        }

    /**
     * The LEFT JOIN keeps a course whose clazzTerminologyUid matches no CourseTerminology row,
     * with those columns null; a missing course emits null.
     */
    override fun getClazzNameAndTerminologyAsFlow(uid: Long): Flow<ClazzNameAndTerminology?> =
        LiveDataQuery(db, arrayOf("Clazz", "CourseTerminology")) {
            DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
            SELECT Clazz.clazzName, CourseTerminology.*
              FROM Clazz
                   LEFT JOIN CourseTerminology ON CourseTerminology.ctUid = Clazz.clazzTerminologyUid
             WHERE Clazz.clazzUid = ?
            """, readOnly = true)) { _stmt ->
                _stmt.setLong(1, uid)
                _stmt.executeQuery().use { it.mapRows(ClazzNameAndTerminology::class).firstOrNull() }
            }
        }

    /**
     * hasListParams lets the single IN placeholder take the whole names list, bound as a TEXT
     * array. Every matching course is returned, including several per name when courses share a
     * name.
     */
    override suspend fun getCoursesByName(names: List<String>): List<Clazz> =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("SELECT * FROM Clazz WHERE clazzName IN (?)",
            hasListParams = true, readOnly = true)) { _stmt ->
            _stmt.setArray(1, _stmt.connection.createArrayOf("TEXT", names.toTypedArray()))
            _stmt.executeQuery().use { it.mapRows(Clazz::class) }
        }
}
