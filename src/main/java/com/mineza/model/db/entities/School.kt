/*
 * Holds one school's columns as mutable properties that all have defaults, so a DAO can create a
 * blank School and set each column in turn. When kotlinx serialization decodes a School and a key
 * is absent, the property keeps the default shown here.
 */
package com.mineza.model.db.entities

import kotlinx.serialization.Serializable

/** A row of the School table. */
@Serializable
open class School {
    var schoolUid: Long = 0
    var schoolName: String? = null
    var schoolDesc: String? = null
    var schoolAddress: String? = null
    /**
     * Defaults to false, so a School built in code counts as inactive until this is set.
     */
    var schoolActive: Boolean = false
    var schoolPhoneNumber: String? = null
    var schoolGender: Int = 0
    var schoolHolidayCalendarUid: Long = 0
    var schoolFeatures: Long = 0
    var schoolLocationLong: Double = 0.0
    var schoolLocationLatt: Double = 0.0
    var schoolEmailAddress: String? = null
    var schoolTeachersPersonGroupUid: Long = 0
    var schoolStudentsPersonGroupUid: Long = 0
    var schoolPendingStudentsPersonGroupUid: Long = 0
    var schoolCode: String? = null
    var schoolMasterChangeSeqNum: Long = 0
    var schoolLocalChangeSeqNum: Long = 0
    var schoolLastChangedBy: Int = 0
    var schoolLct: Long = 0
    var schoolTimeZone: String? = null
}
