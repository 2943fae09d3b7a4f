package com.mineza.lib.db.composites

import kotlinx.serialization.Serializable

/** An enrolment as a course's member list summarises it. */
@Serializable
open class EnrolmentSummary
