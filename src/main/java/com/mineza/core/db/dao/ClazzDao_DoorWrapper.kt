/*
 * Forwards every ClazzDao call to a delegate ClazzDao. Only the three writes add any work. update
 * sets clazzLct to the current time first; insert and insertAsync set clazzLct too and also take a
 * new uid from the root database's primary key manager when clazzUid is 0. Reads, flows and paging
 * sources come straight from the delegate. The writes change the object that is passed in, so
 * after the call the caller's Clazz holds the uid and the change time.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.door.ext.rootDatabase
import com.mineza.door.database.Database
import com.mineza.door.ext.DatabaseHelper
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

/**
 * Wrapper (Decorator pattern) around the generated DAO. Provides the same API as the generated
 * DAO and assigns primary keys and last change times before delegating.
 */
@Suppress("unused", "UNUSED_PARAMETER",  "EXPERIMENTAL_API_USAGE" )
class ClazzDao_DoorWrapper(private val database: Database, private val delegate: ClazzDao)
    : ClazzDao() {

    override suspend fun findByName(name: String): Clazz? {
        return delegate.findByName(name)
    }

    override suspend fun findByUid(uid: Long): Clazz? {
        return delegate.findByUid(uid)
    }

    override fun findByUidAsFlow(uid: Long): Flow<Clazz?> {
        return delegate.findByUidAsFlow(uid)
    }

    override suspend fun getAllByClazzUidSuspend(clazzUid: Long): Location? {
        return delegate.getAllByClazzUidSuspend(clazzUid)
    }

    override suspend fun update(clazz: Clazz): Int {
        // The stamp is written onto the caller's object before delegating, so it stays set even if
        // the delegate updates no row; the returned Int is the delegate's own result.
        clazz.clazzLct = System.currentTimeMillis()
        return delegate.update(clazz)
    }

    /**
     * The parameter names differ from ClazzDao's, but the arguments are passed by position in the
     * same order, so the values reach the delegate unchanged.
     */
    override fun getClazzListFactory(searchTerm: String, accountPersonUid: Long,
                            userCourseGroupUids: List<Long>,
                            showHiddenVal: Int, filter: Int, sortOrder: Long,
                            currentTime: Long): PagingSource<Int, ClazzListItem> {
        return delegate.getClazzListFactory(searchTerm, accountPersonUid, userCourseGroupUids,
            showHiddenVal, filter, sortOrder, currentTime)
    }

    override fun getEnrolmentsFlow(clazzUid: Long, personUid: Long): Flow<EnrolmentSummary?> {
        return delegate.getEnrolmentsFlow(clazzUid, personUid)
    }

    override fun getClazzPermissionsFlow(clazzUid: Long, accountPersonUid: Long): Flow<ClazzPermissions> {
        return delegate.getClazzPermissionsFlow(clazzUid, accountPersonUid)
    }

    override fun getAllByClazzUid(clazzUid: Long): List<Location?> {
        return delegate.getAllByClazzUid(clazzUid)
    }

    override fun getTitleByUidAsFlow(clazzUid: Long): Flow<String?>{
        return delegate.getTitleByUidAsFlow(clazzUid)
    }

    override fun getClazzSummaryFlow(clazzUid: Long): Flow<ClazzSummary?>{
        return delegate.getClazzSummaryFlow(clazzUid)
    }

    override suspend fun getClazzNameByUid(clazzUid: Long): String {
        return delegate.getClazzNameByUid(clazzUid)
    }

    override suspend fun getCoursesByName(names: List<String>): List<Clazz> {
        return delegate.getCoursesByName(names)
    }

    override fun insert(clazz: Clazz): Long {
        // The key manager is looked up again on every insert, from the root of the given database.
        val primaryKeyManager = DatabaseHelper.getPrimaryKeyManager(rootDatabase(database))
        // A nonzero uid is kept as given: a Clazz with clazzUid 0 gets nextId(6), while one with
        // clazzUid 55 is inserted as 55.
        if(clazz.clazzUid == 0L)
            clazz.clazzUid = primaryKeyManager.nextId(6)

        clazz.clazzLct = System.currentTimeMillis()
        // The Long the delegate returns is discarded; the method returns the uid set on the
        // object, whether it was assigned here or supplied by the caller.
        delegate.insert(clazz)
        return clazz.clazzUid
    }

    /**
     * Same steps as insert, but the uid comes from nextIdAsync, so getting a key can suspend
     * instead of blocking.
     */
    override suspend fun insertAsync(clazz: Clazz) : Long{
        val primaryKeyManager = DatabaseHelper.getPrimaryKeyManager(rootDatabase(database))
        if(clazz.clazzUid == 0L)
            clazz.clazzUid = primaryKeyManager.nextIdAsync(6)

        clazz.clazzLct = System.currentTimeMillis()
        delegate.insertAsync(clazz)
        return clazz.clazzUid
    }

    override suspend fun findByClazzCode(code: String): Clazz? {
        return delegate.findByClazzCode(code)
    }

    override suspend fun findByUidWithHolidayCalendarAsync(uid: Long): ClazzWithHolidayCalendar? {
        return delegate.findByUidWithHolidayCalendarAsync(uid)
    }

    override fun clazzAndDetailPermissionsAsFlow(uid: Long, accountPersonUid: Long): Flow<ClazzAndDetailPermissions?> {
        return delegate.clazzAndDetailPermissionsAsFlow(uid, accountPersonUid)
    }

    override fun getClazzNameAndTerminologyAsFlow(uid: Long): Flow<ClazzNameAndTerminology?> {
        return delegate.getClazzNameAndTerminologyAsFlow(uid)
    }

    override fun findHolidayCalendarsByUid(uid: Long): List<ClazzWithHolidayCalendar> {
        return delegate.findHolidayCalendarsByUid(uid)
    }

    override fun findClazzesWithPermission(searchQuery: String, accountPersonUid: Long,
            excludeMembersOfClazzUid: List<Long>, sortOrder: Int, excludeSelected: Int, selectedUids: Long,
            timestamp: Long): PagingSource<Int, ClazzWithListDisplayDetails> {
        return delegate.findClazzesWithPermission(searchQuery, accountPersonUid, excludeMembersOfClazzUid, sortOrder,
            excludeSelected, selectedUids, timestamp)
    }

    override fun getClazzWithDisplayDetails(uid: Long, accountPersonUid: Long): Flow<ClazzWithDisplayDetails?> {
        return delegate.getClazzWithDisplayDetails(uid, accountPersonUid)
    }

    override suspend fun getClazzTimeZoneByClazzUidAsync(clazzUid: Long): String? {
        return delegate.getClazzTimeZoneByClazzUidAsync(clazzUid)
    }
}
