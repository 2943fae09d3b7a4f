package com.mineza.lib.db.composites

import kotlinx.serialization.Serializable

/** A course's name and the terminology it uses. */
@Serializable
open class ClazzNameAndTerminology
