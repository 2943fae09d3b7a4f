/*
 * Declares storage and lookup of course schedules, with blocking and suspending forms of the
 * per-course query.
 */
package com.mineza.core.db.dao

import com.mineza.model.db.entities.Schedule

/**
 * The weekly schedules of courses.
 */
abstract class ScheduleDao : BaseDao<Schedule> {
    abstract suspend fun insertListAsync(entityList: List<Schedule>)

    /**
     * Switches one schedule on or off and records the change time.
     */
    abstract suspend fun updateScheduleActivated(scheduleUid: Long, active: Boolean, changedTime: Long)

    abstract fun findAllSchedulesByClazzUid(clazzUid: Long): List<Schedule>

    abstract suspend fun findAllSchedulesByClazzUidAsync(clazzUid: Long): List<Schedule>
}
