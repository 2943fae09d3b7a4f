package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the Message table. */
@Serializable
open class Message
