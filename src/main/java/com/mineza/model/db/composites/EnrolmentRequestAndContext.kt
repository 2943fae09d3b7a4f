package com.mineza.model.db.composites

import kotlinx.serialization.Serializable

/** An enrolment request with the course it asks for. */
@Serializable
open class EnrolmentRequestAndContext
