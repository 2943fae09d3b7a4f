package com.mineza.model.db.composites

import com.mineza.lib.db.entities.Clazz
import com.mineza.model.db.entities.EnrolmentRequest
import kotlinx.serialization.Serializable

/** An enrolment request with the course it asks for. */
@Serializable
open class EnrolmentRequestAndContext {
    /**
     * Both nested objects are nullable and decode as null when absent.
     */
    var request: EnrolmentRequest? = null
    var clazz: Clazz? = null
}
