package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A course's assignment as its list shows it. */
@Serializable
open class ClazzAssignmentSummary
