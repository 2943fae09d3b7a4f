package com.mineza.model.db.entities

import kotlinx.serialization.Serializable

/** A row of the EnrolmentRequest table: erStatus 1 is pending, 2 approved, 3 declined or withdrawn. */
@Serializable
open class EnrolmentRequest {
    var erUid: Long = 0
    var erClazzUid: Long = 0
    var erPersonUid: Long = 0
    /**
     * The 0 default is none of the three statuses above.
     */
    var erStatus: Int = 0
    var erRequestTime: Long = 0
    var erLct: Long = 0
}
