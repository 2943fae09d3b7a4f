package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** How many submitters (students, or groups) an assignment has. */
@Serializable
open class AssignmentSummary {
    /**
     * Decodes as 0 when absent, the same as an assignment with no submitters.
     */
    var totalStudents: Int = 0
}
