/*
 * Declares the course group set queries a platform DAO must provide. These are uid lookups as a
 * suspend call or a Flow, a paged, searchable, sortable listing for one clazz, and an update.
 * Inserts come from BaseDao.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.shared.db.entities.CourseGroupSet
import kotlinx.coroutines.flow.Flow

abstract class CourseGroupSetDao : BaseDao<CourseGroupSet> {

    abstract suspend fun findByUidAsync(uid: Long): CourseGroupSet?

    abstract fun findByUidAsFlow(uid: Long): Flow<CourseGroupSet?>

    abstract fun findAllCourseGroupSetForClazz(clazzUid: Long, searchText: String,
                                         sortOrderOption: Int): PagingSource<Int, CourseGroupSet>

    abstract suspend fun update(entity: CourseGroupSet)

}
