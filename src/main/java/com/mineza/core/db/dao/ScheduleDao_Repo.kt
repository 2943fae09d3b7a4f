/*
 * Implements ScheduleDao by forwarding every call to delegate. The three insert methods and
 * updateScheduleActivated run their delegate call inside executeWithFallback or
 * executeWithFallbackAsync, passing this repository and the table name "Schedule". The two finder
 * methods call delegate directly, without that wrapper.
 */
package com.mineza.core.db.dao

import com.mineza.door.DatabaseRepository
import com.mineza.door.db.Database
import com.mineza.door.replication.executeWithFallback
import com.mineza.door.replication.executeWithFallbackAsync
import com.mineza.model.db.entities.Schedule
import io.ktor.client.HttpClient

class ScheduleDao_Repo(db: Database, private val database : DatabaseRepository, private val delegate: ScheduleDao, httpClient : HttpClient, clientId : Long, endpoint : String) : ScheduleDao() {

    /**
     * Exposes the wrapped DAO so callers can reach it without going through the fallback wrappers.
     */
    fun getDelegate() = delegate

    override suspend fun insertAsync(entities: Schedule): Long {
        // The Long returned is whatever executeWithFallbackAsync yields from the delegate insert.
        return executeWithFallbackAsync(database, "Schedule", { delegate.insertAsync(entities) })
    }

    override fun insert(entities: Schedule): Long {
        return executeWithFallback(database, "Schedule", { delegate.insert(entities) })
    }

    override suspend fun insertListAsync(entityList: List<Schedule>) {
        executeWithFallbackAsync(database, "Schedule", { delegate.insertListAsync(entityList) })
    }

    override suspend fun updateScheduleActivated(scheduleUid: Long, active: Boolean, changedTime: Long) {
        executeWithFallbackAsync(database, "Schedule", { delegate.updateScheduleActivated(scheduleUid, active, changedTime) })
    }

    /**
     * Reads skip executeWithFallback and return the delegate's list unchanged.
     */
    override fun findAllSchedulesByClazzUid(clazzUid: Long): List<Schedule> {
        return delegate.findAllSchedulesByClazzUid(clazzUid)
    }

    override suspend fun findAllSchedulesByClazzUidAsync(clazzUid: Long): List<Schedule> {
        return delegate.findAllSchedulesByClazzUidAsync(clazzUid)
    }

}
