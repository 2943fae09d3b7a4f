package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** An enrolment with its leaving reason. */
@Serializable
open class ClazzEnrolmentWithLeavingReason : ClazzEnrolment() {
    /**
     * The inherited clazzEnrolmentLeavingReasonUid decodes independently of this object.
     */
    var leavingReason: LeavingReason? = null
}
