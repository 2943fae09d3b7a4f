/*
 * Declares the course permission operations that a subclass supplies: a paged listing, single-row
 * lookups, an upsert, a toggle by person, and permission checks. Each check comes either as a
 * suspend answer or as a Flow, and covers one, two or three permission bits at a time.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.lib.db.composites.AssignmentPermissions
import com.mineza.lib.db.composites.CoursePermissionWithPerson
import com.mineza.lib.db.composites.TriplePermissions
import com.mineza.lib.db.entities.CoursePermission
import com.mineza.model.db.composites.TwoPermissions
import kotlinx.coroutines.flow.Flow

/**
 * Permissions given on a course, as bits of cpPermissionsFlag, to a person (cpToPersonUid) or to
 * everyone enrolled with a role (cpToEnrolmentRole). A person's system permissions count too.
 */
abstract class CoursePermissionDao {

    abstract fun findByClazzUidAsPagingSource(clazzUid: Long, includeDeleted: Boolean): PagingSource<Int, CoursePermissionWithPerson>

    abstract suspend fun findByUidAndClazzUid(uid: Long, clazzUid: Long): CoursePermission?

    abstract fun findByUidAndClazzUidAsFlow(uid: Long, clazzUid: Long): Flow<CoursePermission?>

    /**
     * Returns nothing, so callers get no generated uid back from it.
     */
    abstract suspend fun upsert(entity: CoursePermission)

    /**
     * Works by person and course rather than by a permission uid.
     */
    abstract suspend fun updatePermission(personUid: Long, enabled: Boolean, clazzUid: Long)

    /**
     * Takes an enrolment uid rather than a course uid, so an implementation must first find the
     * enrolment's course.
     */
    abstract suspend fun userHasEnrolmentEditPermission(accountPersonUid: Long, clazzEnrolmentUid: Long): Boolean

    abstract fun personHasPermissionWithClazzAsFlow2(accountPersonUid: Long, clazzUid: Long, permission: Long): Flow<Boolean>

    abstract suspend fun personHasPermissionWithClazzAsync2(accountPersonUid: Long, clazzUid: Long, permission: Long): Boolean

    /**
     * The pair and triple forms answer each bit separately, in holders whose type is nullable.
     */
    abstract suspend fun personHasPermissionWithClazzPairAsync(accountPersonUid: Long, clazzUid: Long,
        firstPermission: Long, secondPermission: Long): TwoPermissions?

    abstract fun personHasPermissionWithClazzPairAsFlow(accountPersonUid: Long, clazzUid: Long,
        permission1: Long, permission2: Long): Flow<TwoPermissions?>

    abstract fun personHasPermissionWithClazzTripleAsFlow(accountPersonUid: Long, clazzUid: Long,
        permission1: Long, permission2: Long, permission3: Long): Flow<TriplePermissions?>

    /**
     * Works from a submitter uid instead of a course uid, so the course has to be looked up before
     * any bit is checked.
     */
    abstract fun userPermissionsForAssignmentSubmitterUid(accountPersonUid: Long, submitterUid: Long,
        permission1: Long, permission2: Long): Flow<AssignmentPermissions?>
}
