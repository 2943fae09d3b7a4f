/*
 * Declares the enrolment request operations that a subclass supplies: a single insert, a pending
 * check, a Flow of a person's requests, a bulk status change and a paged listing per course.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.model.db.composites.EnrolmentRequestAndContext
import com.mineza.model.db.composites.PendingEnrolmentDetails
import com.mineza.model.db.entities.EnrolmentRequest
import kotlinx.coroutines.flow.Flow

/**
 * Requests of persons to join courses.
 */
abstract class EnrolmentRequestDao {
    abstract suspend fun insertRequests(request: EnrolmentRequest)

    abstract suspend fun hasPendingRequests(personUid: Long, clazzUid: Long): Boolean

    abstract fun findRequestsForUserAsFlow(personUid: Long, status: Int): Flow<List<EnrolmentRequestAndContext>>

    /**
     * personUid is an Int here, while the other methods take Long uids.
     */
    abstract suspend fun replaceRequestsForUser(clazzUid: Long, personUid: Int, timesEnrolled: Long)

    abstract fun findPendingEnrolmentsForCourse(clazzUid: Long, status: Boolean, statusQueryType: Int, sortOrder: String,
        timesEnrolled: Int): PagingSource<Int, PendingEnrolmentDetails>
}
