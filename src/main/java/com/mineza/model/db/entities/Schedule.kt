package com.mineza.model.db.entities

import kotlinx.serialization.Serializable

/** A row of the Schedule table. */
@Serializable
open class Schedule
