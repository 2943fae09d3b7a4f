package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** Counts for an assignment's submissions. */
@Serializable
open class AssignmentSummary
