package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the CourseTerminology table. */
@Serializable
open class CourseTerminology
