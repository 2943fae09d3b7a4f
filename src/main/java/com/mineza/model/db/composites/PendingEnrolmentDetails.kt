package com.mineza.model.db.composites

import com.mineza.model.db.entities.EnrolmentRequest
import kotlinx.serialization.Serializable

/** An enrolment request with the names of the person who asks. */
@Serializable
open class PendingEnrolmentDetails : EnrolmentRequest() {
    /**
     * Encoded after the inherited EnrolmentRequest fields, and null when absent.
     */
    var firstNames: String? = null
    var lastName: String? = null
}
