/*
 * Implements the assignment DAO over a Database. Writes go through two insert adapters built in
 * the constructor. One-shot reads run raw SQL through DatabaseHelper.runRawQuery with a block
 * object that takes the call's arguments. Observable reads are wrapped in LiveDataQuery.create
 * together with the names of the tables they depend on. The submitter queries share one rule: when
 * the assignment's group set uid is 0 a submitter uid is a person uid, and otherwise it is a group
 * number. findAssignmentCourseBlockAndSubmitterUidAsFlow reuses two of the suspend reads inside
 * one flow, so its table list has to cover what both of them read.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.database.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.ext.mapRows
import com.mineza.door.flow.LiveDataQuery
import com.mineza.lib.db.composites.PersonWithSubmitterUid
import com.mineza.lib.db.composites.SubmitterNameInfo
import com.mineza.lib.db.entities.AssignmentCourseBlockWithSubmitterUid
import com.mineza.lib.db.entities.ClazzAssignment
import com.mineza.lib.db.entities.ClazzAssignmentSummary
import com.mineza.lib.db.entities.ClazzAssignmentWithCourseBlock
import com.mineza.lib.db.entities.AssignmentSummary
import com.mineza.lib.db.entities.Permission
import com.mineza.lib.db.entities.SubmitterInfo
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION",
    "RemoveExplicitTypeArguments", "ArrayInDataClass",
    "PrivatePropertyName", "UnnecessaryVariable", "ObjectPropertyName")
class ClazzAssignmentDao_JdbcImpl : ClazzAssignmentDao {

    /**
     * The single database handle used by every raw query, by both insert adapters and by every
     * LiveDataQuery flow in this class.
     */
    val database: Database
    constructor(database: Database) : super() {
        this.database = database
        // Two adapters for one entity: the upsert adapter backs replaceAssignments, and the
        // plain adapter backs insert and insertAsync.
        this._insertAdapterClazzAssignment_upsert = ClazzAssignmentUpsertAdapter(database = database)
        this._insertAdapterClazzAssignment_ = ClazzAssignmentInsertAdapter(database = database)
    }
    private val _insertAdapterClazzAssignment_upsert: InsertAdapter<ClazzAssignment>
    private val _insertAdapterClazzAssignment_: InsertAdapter<ClazzAssignment>

    /**
     * Upserts the whole list in one adapter call, so an assignment whose uid already exists is
     * overwritten instead of causing a conflict.
     */
    override suspend fun replaceAssignments(list: List<ClazzAssignment>) {
        _insertAdapterClazzAssignment_upsert.upsert(_list = list)
    }

    /**
     * Returns the adapter's Long unchanged; unlike ClazzDao_DoorWrapper.insertAsync, nothing here
     * assigns a uid or a change time before the write.
     */
    override suspend fun insertAsync(clazzAssignment: ClazzAssignment): Long {
        return _insertAdapterClazzAssignment_.insertAsync(clazzAssignment)
    }

    override fun getAssignmentPermissionsFlow(clazzUid: Long, accountPersonUid: Long, assignmentUid:
            Long, courseTerminologyLabel: String): Flow<Permission> {
        // The table array names the tables whose changes make LiveDataQuery emit a new Permission;
        // if PermissionsFlowBlock starts reading another table, that table must be added here or
        // the emitted value can fall behind.
        return LiveDataQuery.create(_db = database,
            _tableNames = arrayOf("SystemPermission", "CoursePermission",
            "ClazzEnrolment", "ClazzAssignment", "CourseAssignmentMark", "CourseAssignmentSubmission",
            "CourseGroupMember"), query = PermissionsFlowBlock(clazzUid, accountPersonUid,
                assignmentUid, courseTerminologyLabel))
    }

    override fun getAssignmentSubmitterSummaryListForAssignment(assignmentUid: Long, missingPersonsLimit: Long, accountPersonUid:
            Long, searchQuery: String, sortOrder: String, clazzMemberRole: Int):
            PagingSource<Int, SubmitterInfo> {
        // The paging factory gets this DAO, every argument, the database and the tables it depends
        // on; the array must stay in line with the tables its queries read.
        return SubmitterSummaryFactory(this, assignmentUid, missingPersonsLimit, accountPersonUid,
            searchQuery, sortOrder, clazzMemberRole, database, arrayOf("SystemPermission",
            "CoursePermission", "ClazzAssignment", "ClazzEnrolment", "PeerReviewerAllocation"
            , "Person", "CourseGroupMember"))
    }

    override suspend fun getSubmitterUids(clazzUid: Long, assignmentUid: Long, accountPersonUid:
            Long): List<Long> {
        // Five placeholders. The first and fourth are switches: when they are bound to 0, only the
        // enrolment branch can return rows (students with role 1000 whose join-to-leave window
        // contains the third value); otherwise only the group branch can return rows (distinct
        // group numbers in the set bound fifth). UNION also removes duplicates across the two
        // branches.
        return DatabaseHelper.runRawQuery(_db = database, _query = RawQuery(sql = """
         -- Submitter UIDs for individual assignment the list of personuids enrolled in the course
         SELECT DISTINCT ClazzEnrolment.clazzEnrolmentPersonUid AS submitterUid
           FROM ClazzEnrolment
          WHERE (? = 0)
            AND ClazzEnrolment.clazzEnrolmentClazzUid = ?
            AND ClazzEnrolment.clazzEnrolmentRole = 1000
            AND ? BETWEEN ClazzEnrolment.clazzEnrolmentDateJoined AND ClazzEnrolment.clazzEnrolmentDateLeft
          
         UNION
         
        SELECT DISTINCT CourseGroupMember.cgmGroupNumber AS submitterUid
          FROM CourseGroupMember
         WHERE ? != 0
           AND CourseGroupMember.cgmSetUid = ?         
    """, readOnly = true), block = SubmitterUidsBlock(clazzUid, accountPersonUid, assignmentUid))
    }

    override suspend fun getSubmitterUidsAndNameByClazzOrGroupSetUid(clazzUid: Long, groupSetUid: Long, date:
            Long, groupStr: String): List<PersonWithSubmitterUid> {
        // Seven placeholders: the first five feed the same submitter CTE as getSubmitterUids, and
        // the sixth switches the name. With 0, the name is the Person's first and last names, and
        // it becomes NULL if no Person row matches, because || with NULL yields NULL. Otherwise
        // the name is the seventh value, a space and the uid, so "Group" with submitter 3 gives
        // "Group 3".
        return DatabaseHelper.runRawQuery(_db = database, _query = RawQuery(sql = """
        WITH SubmitterUids(submitterUid) AS (
            SELECT DISTINCT ClazzEnrolment.clazzEnrolmentPersonUid AS submitterUid
               FROM ClazzEnrolment
              WHERE (? = 0)
                AND ClazzEnrolment.clazzEnrolmentClazzUid = ?
                AND ClazzEnrolment.clazzEnrolmentRole = 1000
                AND ? BETWEEN ClazzEnrolment.clazzEnrolmentDateJoined AND ClazzEnrolment.clazzEnrolmentDateLeft
              
             UNION
             
            SELECT DISTINCT CourseGroupMember.cgmGroupNumber AS submitterUid
              FROM CourseGroupMember
             WHERE ? != 0
               AND CourseGroupMember.cgmSetUid = ?    
        )
        
        SELECT SubmitterUids.submitterUid AS submitterUid,
               CASE ?
               WHEN 0 THEN
                      (SELECT Person.firstNames || ' ' || Person.lastName
                         FROM Person
                        WHERE Person.personUid = SubmitterUids.submitterUid)
               ELSE (? || ' ' || SubmitterUids.submitterUid)   
               END AS name
          FROM SubmitterUids                  
    """, readOnly = true), block = SubmitterNamesBlock(clazzUid, groupSetUid, date,
            groupStr))
    }

    override suspend fun getSubmitterUid(assignmentUid: Long, clazzUid: Long,
            accountPersonUid: Long): Long {
        // The enrolment check here ignores join and leave dates and takes the course from the
        // assignment's own caClazzUid. If no assignment has that uid, both caGroupUid tests
        // compare NULL, so neither WHEN holds; the ELSE lookup then finds no group and the result
        // is -1. Likewise, for a group assignment an enrolled student with no CourseGroupMember
        // row gets -1.
        return DatabaseHelper.runRawQuery(_db = database, _query = RawQuery(sql = """
        WITH ClazzUidDummy(clazzUid) AS
             (SELECT ?)
             
        
        SELECT CASE
                    -- When assignment is individual then the submitter uid is the personuid if they are enrolled in the course otherwise zero 
                    WHEN (SELECT caGroupUid
                            FROM ClazzAssignment
                           WHERE caUid = ?) = 0
                         THEN (
        SELECT COALESCE(
                (SELECT ClazzEnrolment.clazzEnrolmentPersonUid
                   FROM ClazzEnrolment
                  WHERE ClazzEnrolment.clazzEnrolmentPersonUid = ?
                    AND ClazzEnrolment.clazzEnrolmentRole = 1000
                    AND ClazzEnrolment.clazzEnrolmentClazzUid = 
                        (SELECT ClazzAssignment.caClazzUid
                           FROM ClazzAssignment
                          WHERE ClazzAssignment.caUid = ?)
                  LIMIT 1), 0)
    )
                    -- When assignment is by groups but the active user is not an enrolled student then the submitter uid is zero     
                    WHEN (SELECT caGroupUid
                            FROM ClazzAssignment
                           WHERE caUid = ?) != 0
                          AND (
        SELECT COALESCE(
                (SELECT ClazzEnrolment.clazzEnrolmentPersonUid
                   FROM ClazzEnrolment
                  WHERE ClazzEnrolment.clazzEnrolmentPersonUid = ?
                    AND ClazzEnrolment.clazzEnrolmentRole = 1000
                    AND ClazzEnrolment.clazzEnrolmentClazzUid = 
                        (SELECT ClazzAssignment.caClazzUid
                           FROM ClazzAssignment
                          WHERE ClazzAssignment.caUid = ?)
                  LIMIT 1), 0)
    ) = 0
                          THEN 0
                    -- When assignment is by groups and the person is an enrolled student the submitter uid is the 
                    -- group that they are assigned to. If they are not assigned to a group but are enrolled
                    -- then we submitter uid = SUBMITTER_ENROLLED_BUT_NOT_IN_GROUP
                    ELSE COALESCE(
                          (SELECT CourseGroupMember.cgmGroupNumber
                             FROM CourseGroupMember
                            WHERE (
        SELECT COALESCE(
                (SELECT ClazzEnrolment.clazzEnrolmentPersonUid
                   FROM ClazzEnrolment
                  WHERE ClazzEnrolment.clazzEnrolmentPersonUid = ?
                    AND ClazzEnrolment.clazzEnrolmentRole = 1000
                    AND ClazzEnrolment.clazzEnrolmentClazzUid = 
                        (SELECT ClazzAssignment.caClazzUid
                           FROM ClazzAssignment
                          WHERE ClazzAssignment.caUid = ?)
                  LIMIT 1), 0)
    ) > 0
                              AND CourseGroupMember.cgmSetUid = 
                                  (SELECT caGroupUid
                                     FROM ClazzAssignment
                                    WHERE caUid = ?)
                              AND CourseGroupMember.cgmPersonUid = ?
                            LIMIT 1), -1)
                    END
    
    """, readOnly = true), block = SubmitterUidForAssignmentBlock(assignmentUid, accountPersonUid, clazzUid))
    }

    override fun getAssignmentFlow(assignmentUid: Long, accountPersonUid: Long): Flow<ClazzAssignment> {
        // Depends only on ClazzAssignment, so a change to other tables does not make this flow
        // emit again.
        return LiveDataQuery.create(_db = database,
            _tableNames = arrayOf("ClazzAssignment"), query = AssignmentFlowBlock(assignmentUid,
                accountPersonUid))
    }

    override suspend fun findByUidWithBlockAsync(assignmentUid: Long): ClazzAssignmentWithCourseBlock? {
        // The LEFT JOIN keeps the assignment row even when no CourseBlock of type 103 points at
        // it; in that case the course block columns come back NULL.
        return DatabaseHelper.runRawQuery(_db = database, _query = RawQuery(sql = """
        SELECT * 
          FROM ClazzAssignment
               LEFT JOIN CourseBlock
               ON CourseBlock.cbEntityUid = ClazzAssignment.caUid
               AND CourseBlock.cbType = 103
         WHERE caUid = ?
    """, readOnly = true), block = GetAssignmentWithCourseBlock(assignmentUid))
    }

    override suspend fun updateAssignmentStatus(assignmentUids: List<Long>, active: Boolean,
            changeTime: Long) {
        // hasListParams marks the single IN (?) placeholder as taking the whole assignmentUids
        // list, and every matched row gets the same caActive value and caLct = changeTime.
        DatabaseHelper.runRawQuery(_db = database, _query = RawQuery(sql = """
        UPDATE ClazzAssignment
           SET caActive = ?,
               caLct = ?
         WHERE caUid IN (?)   
    """, hasListParams = true, readOnly = false), block = SetAssignmentsActiveBlock(active, changeTime,
            assignmentUids))
    }

    override fun getAssignmentSummaryFlow(assignmentUid: Long, accountPersonUid: Long, clazzUid:
            Long): Flow<AssignmentSummary> {
        // Depends on seven tables, so an enrolment, group membership or permission change causes a
        // new summary to be emitted, as well as an edit to the assignment itself.
        return LiveDataQuery.create(_db = database,
            _tableNames = arrayOf("Person", "ClazzAssignment", "CourseBlock",
            "CourseGroupMember", "ClazzEnrolment", "CoursePermission", "SystemPermission"), query
        = AssignmentSummaryFlowBlock(assignmentUid, accountPersonUid, clazzUid))
    }

    override fun insert(clazzAssignment: ClazzAssignment): Long {
        // Blocking counterpart of insertAsync, using the same plain adapter.
        return _insertAdapterClazzAssignment_.insert(clazzAssignment)
    }

    override fun findByUidAndClazzUidAsFlow(uid: Long, clazzUid: Long): Flow<ClazzAssignment?> =
        LiveDataQuery.create(_db = database, _tableNames = arrayOf("ClazzAssignment")) {
            // Both conditions must hold, so a uid that belongs to another course emits null rather
            // than the assignment.
            DatabaseHelper.prepareAndUseStatement(database, RawQuery(
                "SELECT * FROM ClazzAssignment WHERE caUid = ? AND caClazzUid = ?", readOnly = true)) { _stmt ->
                _stmt.setLong(1, uid)
                _stmt.setLong(2, clazzUid)
                // use closes the result set once the first row is mapped; any further rows are
                // ignored.
                _stmt.executeQuery().use { it.mapRows(ClazzAssignment::class).firstOrNull() }
            }
        }

    override fun findByClazzAsFlow(clazzUid: Long, accountPersonUid: Long, date: Long,
            searchText: String): Flow<ClazzAssignmentSummary> =
        LiveDataQuery.create(_db = database, _tableNames = arrayOf("ClazzAssignment")) {
            // searchText goes to LIKE exactly as given, so the caller must add any wildcards;
            // "%math%" matches titles that contain math, while a bare word matches only a whole
            // title. Only rows where caActive is true are counted.
            DatabaseHelper.prepareAndUseStatement(database, RawQuery("""
        SELECT COUNT(*)
          FROM ClazzAssignment
         WHERE ClazzAssignment.caClazzUid = ?
           AND ClazzAssignment.caActive
           AND ClazzAssignment.caTitle LIKE ?
    """, readOnly = true)) { _stmt ->
                _stmt.setLong(1, clazzUid)
                _stmt.setString(2, searchText)
                ClazzAssignmentSummary().apply {
                    // The 0 is a fallback in case there is no row; COUNT(*) itself yields 0 when
                    // nothing matches.
                    assignmentCount = _stmt.executeQuery().use { if (it.next()) it.getInt(1) else 0 }
                }
            }
        }

    override fun findAssignmentCourseBlockAndSubmitterUidAsFlow(assignmentUid: Long, accountPersonUid: Long,
            clazzUid: Long): Flow<AssignmentCourseBlockWithSubmitterUid> =
        LiveDataQuery.create(_db = database, _tableNames = arrayOf("ClazzAssignment", "CourseBlock",
            "ClazzEnrolment", "CourseGroupMember")) {
            // The two reads run one after the other on every emission; assignment is null when the
            // uid is unknown, and submitterUid then follows the rules of getSubmitterUid, which
            // gives -1 in that case.
            AssignmentCourseBlockWithSubmitterUid().apply {
                assignment = findByUidWithBlockAsync(assignmentUid)
                submitterUid = getSubmitterUid(assignmentUid, clazzUid, accountPersonUid)
            }
        }
}
