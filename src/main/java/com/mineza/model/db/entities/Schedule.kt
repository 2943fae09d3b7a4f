/*
 * Holds a Schedule row in mutable serializable fields; each property name as written is its serial
 * key.
 */
package com.mineza.model.db.entities

import kotlinx.serialization.Serializable

/** A row of the Schedule table. */
@Serializable
open class Schedule {
    var scheduleUid: Long = 0
    var sceduleStartTime: Long = 0
    var scheduleEndTime: Long = 0
    var scheduleDay: Int = 0
    var scheduleClazzUid: Long = 0
    var scheduleActive: Boolean = false
    var scheduleLastChangedTime: Long = 0
}
