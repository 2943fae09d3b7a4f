/*
 * Implements schedule storage over JDBC: inserts go through one InsertAdapter, the activation
 * update and the per-course lookup run as prepared statements via DatabaseHelper, and the blocking
 * lookup wraps the suspending one.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.db.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.ext.mapRows
import com.mineza.model.db.entities.Schedule
import java.sql.PreparedStatement

/**
 * JDBC implementation of ScheduleDao.
 */
class ScheduleDao_JdbcImpl(val db: Database) : ScheduleDao() {

    private val _insertAdapterSchedule_ = object : InsertAdapter<Schedule>(db) {
        override fun getInsertSql(returnsId: Boolean): String = when(dbType()) {
            1 -> "INSERT INTO Schedule (scheduleUid, sceduleStartTime, scheduleEndTime, scheduleDay, scheduleClazzUid, scheduleActive, scheduleLastChangedTime) VALUES(?, ?, ?, ?, ?, ?, ?)"
            // This form lets the sequence fill scheduleUid when the first parameter is NULL and
            // adds RETURNING only when an id is wanted; an unrecognised dbType throws.
            2 -> "INSERT INTO Schedule (scheduleUid, sceduleStartTime, scheduleEndTime, scheduleDay, scheduleClazzUid, scheduleActive, scheduleLastChangedTime) VALUES(COALESCE(?,nextval('Schedule_scheduleUid_seq')), ?, ?, ?, ?, ?, ?)" +
                    if(returnsId) " RETURNING scheduleUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        override fun bind(stmt: PreparedStatement, entity: Schedule) {
            // A scheduleUid of 0 is sent as NULL so the COALESCE form draws a uid from the
            // sequence; the binding order here must match the INSERT's column list.
            if(entity.scheduleUid == 0L) {
                stmt.setObject(1, null)
            } else {
                stmt.setLong(1, entity.scheduleUid)
            }
            stmt.setLong(2, entity.sceduleStartTime)
            stmt.setLong(3, entity.scheduleEndTime)
            stmt.setInt(4, entity.scheduleDay)
            stmt.setLong(5, entity.scheduleClazzUid)
            stmt.setBoolean(6, entity.scheduleActive)
            stmt.setLong(7, entity.scheduleLastChangedTime)
        }
    }

    /**
     * Single inserts come in suspending and blocking forms; both return the adapter's Long result.
     */
    override suspend fun insertAsync(entity: Schedule): Long = _insertAdapterSchedule_.insertAsync(entity)

    override fun insert(entity: Schedule): Long = _insertAdapterSchedule_.insert(entity)

    override suspend fun insertListAsync(entityList: List<Schedule>) {
        _insertAdapterSchedule_.insertListAsync(entityList)
    }

    /**
     * Placeholders bind in SQL order: flag, time, uid; a uid that matches no row updates nothing
     * and raises no error.
     */
    override suspend fun updateScheduleActivated(scheduleUid: Long, active: Boolean, changedTime: Long) {
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        UPDATE Schedule
           SET scheduleActive = ?,
               scheduleLastChangedTime = ?
         WHERE scheduleUid = ?""", readOnly = false)) { _stmt ->
            _stmt.setBoolean(1, active)
            _stmt.setLong(2, changedTime)
            _stmt.setLong(3, scheduleUid)
            _stmt.executeUpdate()
        }
    }

    /** The course's active schedules, by day and start time. */
    override suspend fun findAllSchedulesByClazzUidAsync(clazzUid: Long): List<Schedule> =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        SELECT *
          FROM Schedule
         WHERE scheduleClazzUid = ?
           AND scheduleActive
      ORDER BY scheduleDay, sceduleStartTime""", readOnly = true)) { _stmt ->
            _stmt.setLong(1, clazzUid)
            // Columns are mapped onto Schedule by name.
            _stmt.executeQuery().use { it.mapRows(Schedule::class) }
        }

    /**
     * Runs the suspending query under runBlocking, so it returns the same active, day-ordered rows
     * while blocking the calling thread.
     */
    override fun findAllSchedulesByClazzUid(clazzUid: Long): List<Schedule> =
        kotlinx.coroutines.runBlocking { findAllSchedulesByClazzUidAsync(clazzUid) }
}
