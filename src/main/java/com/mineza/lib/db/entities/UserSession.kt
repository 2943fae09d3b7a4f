package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the UserSession table. */
@Serializable
open class UserSession {
    var usUid: Long = 0
    var usStartTime: Long = 0
    var usPersonUid: Long = 0
    var usStatus: Int = 0
    var usReason: Int = 0
    /**
     * Defaults to 0 when the key is absent from the input.
     */
    var usEndTime: Long = 0
}
