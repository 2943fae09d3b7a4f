package com.mineza.lib.db.composites

import com.mineza.lib.db.entities.CourseTerminology
import kotlinx.serialization.Serializable

/** A course's name and the terminology it uses. */
@Serializable
open class ClazzNameAndTerminology {
    var clazzName: String? = null
    /**
     * A nested object that is null when absent, so the course's terminology may be unknown.
     */
    var terminology: CourseTerminology? = null
}
