package com.mineza.lib.db.composites

import com.mineza.lib.db.entities.ClazzEnrolment
import kotlinx.serialization.Serializable

/** An enrolment with the enrolled person's names. */
@Serializable
open class EnrolmentSummary : ClazzEnrolment() {
    /**
     * Either name may be null, so display code must cope with a missing name.
     */
    var firstNames: String? = null
    var lastName: String? = null
}
