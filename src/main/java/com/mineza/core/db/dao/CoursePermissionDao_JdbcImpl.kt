/*
 * Stores course permissions and answers whether a person holds given permission bits on a course.
 * Every check runs through hasPermission, a single EXISTS query over course grants, active
 * enrolments and system permissions. The pair, triple and assignment forms call it once for each
 * permission argument. The Flow forms pass a suspend block and the shared tables array to
 * LiveDataQuery, so that array must cover every table those blocks read. Writes go through one
 * upsert adapter and a bulk toggle of cpIsDeleted.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.db.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.ext.mapRows
import com.mineza.door.flow.LiveDataQuery
import com.mineza.lib.db.composites.AssignmentPermissions
import com.mineza.lib.db.composites.CoursePermissionWithPerson
import com.mineza.lib.db.composites.TriplePermissions
import com.mineza.lib.db.entities.CoursePermission
import com.mineza.model.db.composites.TwoPermissions
import java.sql.PreparedStatement
import kotlinx.coroutines.flow.Flow

/**
 * JDBC implementation of CoursePermissionDao. A person holds a permission bit on a course when a
 * course permission that is not deleted gives it to them, or to a role they are actively enrolled in
 * there, or when their system permission gives it.
 */
class CoursePermissionDao_JdbcImpl(val db: Database) : CoursePermissionDao() {

    private val _insertAdapterCoursePermission_upsert = object : InsertAdapter<CoursePermission>(db) {
        override fun getInsertSql(returnsId: Boolean): String = when(dbType()) {
            // Type 1 replaces any stored row that clashes on a unique key.
            1 -> "INSERT OR REPLACE INTO CoursePermission (cpUid, cpClazzUid, cpToEnrolmentRole, cpToPersonUid, cpPermissionsFlag, cpIsDeleted, cpLastModified) VALUES(?, ?, ?, ?, ?, ?, ?)"
            // Type 2 takes the next sequence value when the uid is null, and otherwise overwrites
            // every column of the clashing row. RETURNING is appended only when an id is wanted.
            2 -> "INSERT INTO CoursePermission (cpUid, cpClazzUid, cpToEnrolmentRole, cpToPersonUid, cpPermissionsFlag, cpIsDeleted, cpLastModified) VALUES(COALESCE(?,nextval('CoursePermission_cpUid_seq')), ?, ?, ?, ?, ?, ?) ON CONFLICT (cpUid) DO UPDATE SET cpClazzUid = excluded.cpClazzUid, cpToEnrolmentRole = excluded.cpToEnrolmentRole, cpToPersonUid = excluded.cpToPersonUid, cpPermissionsFlag = excluded.cpPermissionsFlag, cpIsDeleted = excluded.cpIsDeleted, cpLastModified = excluded.cpLastModified" +
                    if(returnsId) " RETURNING cpUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        override fun bind(stmt: PreparedStatement, entity: CoursePermission) {
            // A uid of 0 is bound as null, so a new grant gets a generated uid instead of 0.
            if(entity.cpUid == 0L) {
                stmt.setObject(1, null)
            } else {
                stmt.setLong(1, entity.cpUid)
            }
            stmt.setLong(2, entity.cpClazzUid)
            stmt.setInt(3, entity.cpToEnrolmentRole)
            stmt.setLong(4, entity.cpToPersonUid)
            stmt.setLong(5, entity.cpPermissionsFlag)
            // Deletion is only a flag: this class never removes a grant row, it only marks it.
            stmt.setBoolean(6, entity.cpIsDeleted)
            stmt.setLong(7, entity.cpLastModified)
        }
    }

    /**
     * These are the tables the permission Flows read, with ClazzEnrolment also covering the
     * submitter lookup. A check that reads another table needs that table added here.
     */
    private val tables = arrayOf("CoursePermission", "ClazzEnrolment", "SystemPermission")

    /**
     * A grant counts when any requested bit is set. For example, cpPermissionsFlag 24576 &
     * permission 16384 = 16384 > 0, so it matches, while a permission of 0 never matches. The
     * enrolment join ties a role grant to the person only when they actively hold that role in the
     * same course. The check on system permissions ignores the course.
     */
    private suspend fun hasPermission(accountPersonUid: Long, clazzUid: Long, permission: Long): Boolean =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        SELECT EXISTS(SELECT 1
                        FROM CoursePermission
                             LEFT JOIN ClazzEnrolment
                                  ON ClazzEnrolment.clazzEnrolmentClazzUid = CoursePermission.cpClazzUid
                                 AND ClazzEnrolment.clazzEnrolmentRole = CoursePermission.cpToEnrolmentRole
                                 AND ClazzEnrolment.clazzEnrolmentPersonUid = ?
                                 AND ClazzEnrolment.clazzEnrolmentActive
                       WHERE CoursePermission.cpClazzUid = ?
                         AND (CoursePermission.cpPermissionsFlag & ?) > 0
                         AND NOT CoursePermission.cpIsDeleted
                         AND (CoursePermission.cpToPersonUid = ?
                              OR ClazzEnrolment.clazzEnrolmentUid IS NOT NULL))
            OR EXISTS(SELECT 1
                        FROM SystemPermission
                       WHERE SystemPermission.spToPersonUid = ?
                         AND (SystemPermission.spPermissionsFlag & ?) > 0
                         AND NOT SystemPermission.spIsDeleted)
        """, readOnly = true)) { _stmt ->
            _stmt.setLong(1, accountPersonUid)
            // Placeholders in order: the person for the enrolment join, the course, the bit mask,
            // the person for a direct grant, then the person and the mask again for the system
            // check.
            _stmt.setLong(2, clazzUid)
            _stmt.setLong(3, permission)
            _stmt.setLong(4, accountPersonUid)
            _stmt.setLong(5, accountPersonUid)
            _stmt.setLong(6, permission)
            // EXISTS yields one row, and the next() guard still gives false if none arrives.
            _stmt.executeQuery().use { it.next() && it.getBoolean(1) }
        }

    /**
     * includeDeleted is bound as a boolean and compared with 1 after a cast to INTEGER, so false
     * hides deleted grants. The LEFT JOIN keeps grants whose cpToPersonUid matches no person, with
     * null person columns. The bind lambda returns 2, the number of placeholders it filled.
     */
    override fun findByClazzUidAsPagingSource(clazzUid: Long, includeDeleted: Boolean): PagingSource<Int, CoursePermissionWithPerson> =
        QueryPagingSource(db, arrayOf("CoursePermission", "Person"), """
            SELECT CoursePermission.*, Person.*
              FROM CoursePermission
                   LEFT JOIN Person ON Person.personUid = CoursePermission.cpToPersonUid
             WHERE CoursePermission.cpClazzUid = ?
               AND (CAST(? AS INTEGER) = 1 OR NOT CoursePermission.cpIsDeleted)
             ORDER BY CoursePermission.cpUid
            """, CoursePermissionWithPerson::class, bind = { stmt ->
                stmt.setLong(1, clazzUid)
                stmt.setBoolean(2, includeDeleted)
                2
            })

    /**
     * Both uids must match, so a grant that belongs to another course gives null rather than a
     * row.
     */
    override suspend fun findByUidAndClazzUid(uid: Long, clazzUid: Long): CoursePermission? =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery(
            "SELECT * FROM CoursePermission WHERE cpUid = ? AND cpClazzUid = ?", readOnly = true)) { _stmt ->
            _stmt.setLong(1, uid)
            _stmt.setLong(2, clazzUid)
            _stmt.executeQuery().use { it.mapRows(CoursePermission::class).firstOrNull() }
        }

    override fun findByUidAndClazzUidAsFlow(uid: Long, clazzUid: Long): Flow<CoursePermission?> =
        LiveDataQuery(db, arrayOf("CoursePermission")) { findByUidAndClazzUid(uid, clazzUid) }

    /**
     * A cpUid of 0 creates a new grant, and any other uid overwrites that grant.
     */
    override suspend fun upsert(entity: CoursePermission) {
        _insertAdapterCoursePermission_upsert.insertAsync(entity)
    }

    /**
     * Changes every grant addressed to the person in the course, and creates none when there are
     * none. Disabling sets cpIsDeleted and enabling clears it.
     */
    override suspend fun updatePermission(personUid: Long, enabled: Boolean, clazzUid: Long) {
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        UPDATE CoursePermission
           SET cpIsDeleted = ?,
               cpLastModified = ?
         WHERE cpToPersonUid = ?
           AND cpClazzUid = ?
        """, readOnly = false)) { _stmt ->
            _stmt.setBoolean(1, !enabled)
            // Each updated row gets the current clock time as its change time.
            _stmt.setLong(2, System.currentTimeMillis())
            _stmt.setLong(3, personUid)
            _stmt.setLong(4, clazzUid)
            _stmt.executeUpdate()
        }
    }

    /**
     * An unknown enrolment uid answers false at once, without reaching the system permission
     * check.
     */
    override suspend fun userHasEnrolmentEditPermission(accountPersonUid: Long, clazzEnrolmentUid: Long): Boolean {
        val clazzUid = DatabaseHelper.prepareAndUseStatement(db, RawQuery(
            "SELECT clazzEnrolmentClazzUid FROM ClazzEnrolment WHERE clazzEnrolmentUid = ?", readOnly = true)) { _stmt ->
            _stmt.setLong(1, clazzEnrolmentUid)
            _stmt.executeQuery().use { if (it.next()) it.getLong(1) else null }
        } ?: return false
        // Checks the edit-enrolments bit on the course that the enrolment belongs to.
        return hasPermission(accountPersonUid, clazzUid, PERMISSION_EDIT_ENROLMENTS)
    }

    override fun personHasPermissionWithClazzAsFlow2(accountPersonUid: Long, clazzUid: Long, permission: Long): Flow<Boolean> =
        LiveDataQuery(db, tables) { hasPermission(accountPersonUid, clazzUid, permission) }

    override suspend fun personHasPermissionWithClazzAsync2(accountPersonUid: Long, clazzUid: Long, permission: Long): Boolean =
        hasPermission(accountPersonUid, clazzUid, permission)

    /**
     * Runs two separate queries, one for each permission, and returns a holder even when both
     * answers are false.
     */
    override suspend fun personHasPermissionWithClazzPairAsync(accountPersonUid: Long, clazzUid: Long,
            firstPermission: Long, secondPermission: Long): TwoPermissions =
        TwoPermissions().apply {
            this.firstPermission = hasPermission(accountPersonUid, clazzUid, firstPermission)
            this.secondPermission = hasPermission(accountPersonUid, clazzUid, secondPermission)
        }

    /**
     * Reuses the suspend pair check inside LiveDataQuery over the shared tables.
     */
    override fun personHasPermissionWithClazzPairAsFlow(accountPersonUid: Long, clazzUid: Long,
            permission1: Long, permission2: Long): Flow<TwoPermissions?> =
        LiveDataQuery(db, tables) { personHasPermissionWithClazzPairAsync(accountPersonUid, clazzUid, permission1, permission2) }

    override fun personHasPermissionWithClazzTripleAsFlow(accountPersonUid: Long, clazzUid: Long,
            permission1: Long, permission2: Long, permission3: Long): Flow<TriplePermissions?> =
        LiveDataQuery(db, tables) {
            // Runs three queries, one for each permission, and answers each independently.
            TriplePermissions().apply {
                firstPermission = hasPermission(accountPersonUid, clazzUid, permission1)
                secondPermission = hasPermission(accountPersonUid, clazzUid, permission2)
                thirdPermission = hasPermission(accountPersonUid, clazzUid, permission3)
            }
        }

    /**
     * The submitter's course is the one the submitter (a person) is actively enrolled in; null when
     * they are enrolled in none.
     */
    override fun userPermissionsForAssignmentSubmitterUid(accountPersonUid: Long, submitterUid: Long,
            permission1: Long, permission2: Long): Flow<AssignmentPermissions?> =
        LiveDataQuery(db, tables) {
            // The course lookup runs inside the block, and ClazzEnrolment is in tables, so the
            // lookup is repeated together with the checks.
            val clazzUid = DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
            SELECT clazzEnrolmentClazzUid
              FROM ClazzEnrolment
             WHERE clazzEnrolmentPersonUid = ?
               AND clazzEnrolmentActive
             LIMIT 1
            """, readOnly = true)) { _stmt ->
                _stmt.setLong(1, submitterUid)
                _stmt.executeQuery().use { if (it.next()) it.getLong(1) else null }
            }
            // Without such a course, the block yields null and no permission is checked.
            clazzUid?.let {
                AssignmentPermissions().apply {
                    firstPermission = hasPermission(accountPersonUid, it, permission1)
                    secondPermission = hasPermission(accountPersonUid, it, permission2)
                }
            }
        }

    companion object {
        /** The permission bit that lets a person edit the enrolments of a course. */
        const val PERMISSION_EDIT_ENROLMENTS = 16384L
    }
}
