package com.mineza.lib.db.composites

import kotlinx.serialization.Serializable

/** A course with its member counts. */
@Serializable
open class ClazzSummary
