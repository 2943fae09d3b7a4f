package com.mineza.lib.db.composites

import com.mineza.lib.db.entities.Message
import kotlinx.serialization.Serializable

/** A message found by a search, with its sender's names. */
@Serializable
open class MessageSearchResult : Message() {
    /**
     * These are the sender's names, and each is null when absent, independently of the other.
     */
    var firstNames: String? = null
    var lastName: String? = null
}
