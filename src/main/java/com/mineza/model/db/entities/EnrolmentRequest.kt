package com.mineza.model.db.entities

import kotlinx.serialization.Serializable

/** A row of the EnrolmentRequest table. */
@Serializable
open class EnrolmentRequest
