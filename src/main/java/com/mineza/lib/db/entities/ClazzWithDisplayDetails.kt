package com.mineza.lib.db.entities

import com.mineza.lib.db.composites.ClazzSummary
import kotlinx.serialization.Serializable

/** A course with the counts its screen shows. */
@Serializable
open class ClazzWithDisplayDetails : ClazzSummary()
