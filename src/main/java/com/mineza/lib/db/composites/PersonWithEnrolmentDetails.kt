package com.mineza.lib.db.composites

import com.mineza.lib.db.entities.ClazzEnrolment
import com.mineza.model.db.entity.PersonEntity
import kotlinx.serialization.Serializable

/** A person with their enrolment in a course. */
@Serializable
open class PersonWithEnrolmentDetails : PersonEntity() {
    /**
     * Null when the input holds no enrolment key.
     */
    var enrolment: ClazzEnrolment? = null
}
