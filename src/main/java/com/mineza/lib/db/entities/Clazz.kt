/*
 * Holds a course row in mutable serializable fields that ClazzSummary, ClazzListItem and the other
 * shown subclasses inherit, so a name added here must not repeat numStudents or numTeachers.
 */
package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the Clazz table (a course). */
@Serializable
open class Clazz {
    var clazzUid: Long = 0
    var clazzName: String? = null
    var clazzDesc: String? = null
    var clazzCode: String? = null
    var clazzTimeZone: String? = null
    var clazzHolidayUMCalendarUid: Long = 0
    var clazzLocationUid: Long = 0
    var clazzTerminologyUid: Long = 0
    var clazzStartTime: Long = 0
    var clazzEndTime: Long = 0
    var isClazzActive: Boolean = false
    var clazzLct: Long = 0
}
