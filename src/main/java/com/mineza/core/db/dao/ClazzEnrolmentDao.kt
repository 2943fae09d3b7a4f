/*
 * Declares the enrolment queries as abstract members. Single reads and writes are suspend
 * functions, with insertEnrolmentBlocking as the one non-suspend write; watched lists are Flows,
 * and the member list is a PagingSource.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.lib.db.composites.ClazzEnrolmentWithDetails
import com.mineza.lib.db.composites.EnrolmentSummary
import com.mineza.lib.db.composites.PersonWithEnrolmentDetails
import com.mineza.lib.db.entities.ClazzEnrolment
import com.mineza.lib.db.entities.ClazzEnrolmentWithLeavingReason
import kotlinx.coroutines.flow.Flow

/**
 * Enrolments of persons in courses. An enrolment is active at a time between its
 * clazzEnrolmentDateJoined and clazzEnrolmentDateLeft; role 1000 is a student.
 */
abstract class ClazzEnrolmentDao {

    abstract fun findEnrolmentsFlow(clazzUid: Long, accountPersonUid: Long): Flow<List<ClazzEnrolmentWithLeavingReason>>

    abstract suspend fun findEnrolmentWithLeavingReason(enrolmentUid: Long): ClazzEnrolmentWithLeavingReason?

    abstract suspend fun updateEnrolment(enrolment: ClazzEnrolment): Int

    abstract suspend fun insertEnrolment(enrolment: ClazzEnrolment): Long

    abstract fun insertEnrolmentBlocking(enrolment: ClazzEnrolment): Long

    /**
     * Uses the same EnrolmentSummary type that ClazzDao's getEnrolmentsFlow emits one at a time.
     */
    abstract fun findEnrolmentSummariesFlow(clazzUid: Long, accountPersonUid: Long): Flow<List<EnrolmentSummary>>

    /**
     * The result is nullable, so callers must handle a person with no enrolment in the course.
     */
    abstract suspend fun findEnrolmentByClazzAndPerson(clazzUid: Long, personUid: Long): ClazzEnrolmentWithDetails?

    abstract suspend fun getAllEnrolmentsAtTimeByClazzAndPerson(clazzUid: Long, accountPersonUid: Long,
        time: Long): List<ClazzEnrolment>

    abstract fun findByClazzUidAndRole(clazzUid: Long, roleId: Int, sortOrder: Int, name: String?, inactive: Int,
        role: Long, timestamp: Long, accountPersonUid: Long): PagingSource<Int, PersonWithEnrolmentDetails>
}
