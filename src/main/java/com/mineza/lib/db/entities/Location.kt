package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A place a course is held. */
@Serializable
open class Location
