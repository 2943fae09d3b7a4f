/*
 * Declares the assignment queries without implementing them. Single reads and writes are suspend
 * functions, streamed reads return Flow, and the submitter list is a PagingSource keyed by Int.
 * The insert and insertAsync members come from BaseDao.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.lib.db.composites.PersonWithSubmitterUid
import com.mineza.lib.db.entities.AssignmentCourseBlockWithSubmitterUid
import com.mineza.lib.db.entities.AssignmentSummary
import com.mineza.lib.db.entities.ClazzAssignment
import com.mineza.lib.db.entities.ClazzAssignmentSummary
import com.mineza.lib.db.entities.ClazzAssignmentWithCourseBlock
import com.mineza.lib.db.entities.Permission
import com.mineza.lib.db.entities.SubmitterInfo
import kotlinx.coroutines.flow.Flow

/**
 * Assignments of a course. A submitter is a person for an individual assignment and a group number
 * for a group assignment (caGroupUid, the assignment's course group set, is not 0).
 */
abstract class ClazzAssignmentDao : BaseDao<ClazzAssignment> {

    abstract suspend fun replaceAssignments(list: List<ClazzAssignment>)

    abstract fun getAssignmentPermissionsFlow(clazzUid: Long, accountPersonUid: Long, assignmentUid: Long,
        courseTerminologyLabel: String): Flow<Permission>

    abstract fun getAssignmentSubmitterSummaryListForAssignment(assignmentUid: Long, missingPersonsLimit: Long,
        accountPersonUid: Long, searchQuery: String, sortOrder: String, clazzMemberRole: Int): PagingSource<Int, SubmitterInfo>

    abstract suspend fun getSubmitterUids(clazzUid: Long, assignmentUid: Long, accountPersonUid: Long): List<Long>

    abstract suspend fun getSubmitterUidsAndNameByClazzOrGroupSetUid(clazzUid: Long, groupSetUid: Long, date: Long,
        groupStr: String): List<PersonWithSubmitterUid>

    abstract suspend fun getSubmitterUid(assignmentUid: Long, clazzUid: Long, accountPersonUid: Long): Long

    /**
     * Takes the same two values AssignmentFlowBlock is built from and, like that block's result,
     * is typed as a non-null ClazzAssignment.
     */
    abstract fun getAssignmentFlow(assignmentUid: Long, accountPersonUid: Long): Flow<ClazzAssignment>

    /**
     * Unlike getAssignmentFlow, this stream's element is nullable, so collectors must handle a
     * missing assignment.
     */
    abstract fun findByUidAndClazzUidAsFlow(uid: Long, clazzUid: Long): Flow<ClazzAssignment?>

    abstract fun findByClazzAsFlow(clazzUid: Long, accountPersonUid: Long, date: Long, searchText: String): Flow<ClazzAssignmentSummary>

    abstract fun findAssignmentCourseBlockAndSubmitterUidAsFlow(assignmentUid: Long, accountPersonUid: Long,
        clazzUid: Long): Flow<AssignmentCourseBlockWithSubmitterUid>

    /**
     * Its three parameters match the constructor of AssignmentSummaryFlowBlock, which counts
     * submitters into totalStudents.
     */
    abstract fun getAssignmentSummaryFlow(assignmentUid: Long, accountPersonUid: Long, clazzUid: Long): Flow<AssignmentSummary>

    /**
     * The return type is nullable, so callers must handle an absent assignment.
     */
    abstract suspend fun findByUidWithBlockAsync(uid: Long): ClazzAssignmentWithCourseBlock?

    abstract suspend fun updateAssignmentStatus(uidList: List<Long>, status: Boolean, changeTime: Long)
}
