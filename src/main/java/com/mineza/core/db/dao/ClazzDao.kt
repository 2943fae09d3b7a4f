/*
 * Declares the course (Clazz) data access contract on top of BaseDao<Clazz>. Suspend functions
 * cover one-shot reads and writes, Flow functions cover observable reads, plain functions cover
 * blocking list reads, and PagingSource functions cover paged lists. insert and insertAsync are
 * not declared here; they come from BaseDao, and ClazzDao_DoorWrapper overrides them.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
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
import kotlinx.coroutines.flow.Flow

abstract class ClazzDao : BaseDao<Clazz> {

    abstract suspend fun findByName(name: String) : Clazz?

    abstract suspend fun findByUid(uid: Long): Clazz?

    abstract fun findByUidAsFlow(uid: Long): Flow<Clazz?>

    /**
     * Returns a single nullable Location, while the blocking getAllByClazzUid returns a list of
     * them.
     */
    abstract suspend fun getAllByClazzUidSuspend(clazzUid: Long): Location?

    abstract suspend fun update(clazz: Clazz): Int

    /**
     * ClazzDao_DoorWrapper renames searchText and sortedByFilter in its override but passes every
     * argument by position, so this parameter order is what the delegate receives.
     */
    abstract fun getClazzListFactory(searchText: String,
                                     accountPersonUid: Long,
                                     sortedByFilter: List<Long>,
                                     showHiddenVal: Int,
                                     filter: Int,
                                     sortOrder: Long,
                                     currentTime: Long): PagingSource<Int, ClazzListItem>

    abstract fun getEnrolmentsFlow(clazzUid: Long, personUid: Long): Flow<EnrolmentSummary?>

    abstract fun getClazzPermissionsFlow(clazzUid: Long,
                                         accountPersonUid: Long): Flow<ClazzPermissions>

    abstract fun getAllByClazzUid(clazzUid: Long): List<Location?>

    abstract fun getTitleByUidAsFlow(uid: Long): Flow<String?>

    abstract fun getClazzSummaryFlow(clazzUid: Long): Flow<ClazzSummary?>

    /**
     * Non-null return type, unlike getTitleByUidAsFlow, which emits String?.
     */
    abstract suspend fun getClazzNameByUid(clazzUid: Long): String

    /**
     * Takes a list of names and returns a list of courses; the declaration does not say how many
     * courses may come back for each name.
     */
    abstract suspend fun getCoursesByName(names: List<String>): List<Clazz>

    /**
     * Nullable, so callers must handle a code that matches no course.
     */
    abstract suspend fun findByClazzCode(code: String): Clazz?

    abstract suspend fun findByUidWithHolidayCalendarAsync(uid: Long): ClazzWithHolidayCalendar?

    abstract fun clazzAndDetailPermissionsAsFlow(uid: Long, accountPersonUid: Long): Flow<ClazzAndDetailPermissions?>

    abstract fun getClazzNameAndTerminologyAsFlow(uid: Long): Flow<ClazzNameAndTerminology?>

    abstract fun findHolidayCalendarsByUid(uid: Long): List<ClazzWithHolidayCalendar>

    /**
     * Seven parameters are passed through by position in ClazzDao_DoorWrapper, so reordering them
     * here requires the same change there.
     */
    abstract fun findClazzesWithPermission(searchQuery: String, accountPersonUid: Long,
        excludeMembersOfClazzUid: List<Long>, sortOrder: Int, excludeSelected: Int, selectedUids: Long,
        timestamp: Long): PagingSource<Int, ClazzWithListDisplayDetails>

    abstract fun getClazzWithDisplayDetails(uid: Long, accountPersonUid: Long): Flow<ClazzWithDisplayDetails?>

    abstract suspend fun getClazzTimeZoneByClazzUidAsync(clazzUid: Long): String?

}
