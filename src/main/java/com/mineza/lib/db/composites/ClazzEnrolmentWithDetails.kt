package com.mineza.lib.db.composites

import com.mineza.lib.db.entities.ClazzEnrolment
import kotlinx.serialization.Serializable

/** An enrolment with the details its screen shows. */
@Serializable
open class ClazzEnrolmentWithDetails : ClazzEnrolment()
