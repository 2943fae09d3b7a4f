package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** How many of a course's assignments match a search. */
@Serializable
open class ClazzAssignmentSummary {
    /**
     * Decodes as 0 when absent, the same as a search with no matches.
     */
    var assignmentCount: Int = 0
}
