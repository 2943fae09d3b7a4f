/*
 * Declares the terminology operations that a subclass supplies: suspend inserts that return a
 * Long, a blocking insert, lookups by course or by uid, and a paged listing.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.lib.db.entities.CourseTerminology

/**
 * The terms (e.g. for teacher and student) a course uses.
 */
abstract class CourseTerminologyDao {
    abstract suspend fun insert(entity: CourseTerminology): Long

    abstract suspend fun insertAsync(entity: CourseTerminology): Long

    /**
     * Accepts Any, so only the implementation checks the argument's type.
     */
    abstract fun insertBlocking(entity: Any): Long

    abstract suspend fun getTerminologyForClazz(clazzUid: Long): CourseTerminology?

    abstract suspend fun findByUid(uid: Long): CourseTerminology?

    abstract suspend fun findByUidAsync(uid: Long): CourseTerminology?

    abstract fun findAllCourseTerminologyPagingSource(): PagingSource<Int, CourseTerminology>
}
