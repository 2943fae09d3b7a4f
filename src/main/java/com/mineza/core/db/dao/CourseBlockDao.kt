/*
 * Declares, without implementing, the reads and writes on course blocks that a concrete subclass
 * must supply. Most lookups by uid come back as a Flow whose element type is nullable, which
 * leaves room for a missing row. The list reads are suspend calls, and the listing meant for
 * display comes back as a PagingSource of CourseBlockWithExpanded.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.lib.db.composites.CourseBlockWithClazz
import com.mineza.shared.db.composites.CourseBlockUidAndClazzUid
import com.mineza.shared.db.composites.CourseBlockWithDetails
import com.mineza.shared.db.composites.CourseBlockWithExpanded
import com.mineza.shared.db.entities.CourseBlock
import kotlinx.coroutines.flow.Flow

/**
 * The blocks (modules, assignments with cbType 103, content with cbType 104, ...) of a course.
 */
abstract class CourseBlockDao {

    abstract suspend fun replaceCourseBlocks(entityList: List<CourseBlock>)

    abstract suspend fun insertCourseBlockAsync(courseBlock: CourseBlock): Long

    /**
     * This is the only insert here that is not suspend, so callers outside a coroutine can use it.
     */
    abstract fun insertCourseBlock(courseBlock: CourseBlock): Long

    abstract suspend fun findAllWithDetailsByClazzUid(clazzUid: Long, includeInactive: Boolean): List<CourseBlockWithDetails>

    abstract suspend fun findAllCourseBlockByClazzUidAsync(clazzUid: Long, includeInactive: Boolean): List<CourseBlockWithClazz>

    /**
     * Unlike the two list reads above, it also takes a uids list and a currentTime, and it pages
     * its results.
     */
    abstract fun findAllCourseBlockByClazzUidAsPagingSource(clazzUid: Long, uids: List<Long>,
        includeInactive: Boolean, includeHidden: Boolean, currentTime: Long): PagingSource<Int, CourseBlockWithExpanded>

    abstract suspend fun updateActiveAndLct(uid: Long, active: Boolean, lct: Long)

    abstract suspend fun updateCourseBlocksForClazz(clazzUid: Long, hide: Boolean, lastModified: Long)

    abstract fun findTitleByUidAsFlow(uid: Long): Flow<String?>

    abstract fun findByUidAsFlow(uid: Long): Flow<CourseBlock?>

    abstract fun findByUidAsyncAsFlow(uid: Long): Flow<CourseBlock?>

    abstract fun findLiveByUidSecondary(uid: Long): Flow<CourseBlock?>

    abstract fun findCourseBlockByAssignmentUid(assignmentUid: Long): Flow<CourseBlock?>

    abstract suspend fun findCourseBlockAndClazzUidByDiscussionPostUid(postUid: Long): CourseBlockUidAndClazzUid?

    abstract suspend fun findUidAsyncAsLong(uid: Long): Long
}
