package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the Message table: a message sent to a channel (messageToEntityUid). */
@Serializable
open class Message {
    var messageUid: Long = 0
    var messageSenderPersonUid: Long = 0
    var messageToEntityUid: Long = 0
    /**
     * Null when absent, which is distinct from an empty message text.
     */
    var messageText: String? = null
    var messageTimestamp: Long = 0
    var messageLct: Long = 0
}
