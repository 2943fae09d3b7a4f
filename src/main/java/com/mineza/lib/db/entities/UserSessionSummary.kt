package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A user session with the person it belongs to. */
@Serializable
open class UserSessionSummary : UserSession() {
    /**
     * The person's names, each null when absent from the input.
     */
    var firstNames: String? = null
    var lastName: String? = null
}
