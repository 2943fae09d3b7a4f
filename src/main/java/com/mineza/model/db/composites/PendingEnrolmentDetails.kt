package com.mineza.model.db.composites

import kotlinx.serialization.Serializable

/** A pending enrolment request with the person who asks. */
@Serializable
open class PendingEnrolmentDetails
