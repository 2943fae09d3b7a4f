package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the ContentEntryVersion table. */
@Serializable
open class ContentEntryVersion {
    var cevUid: Long = 0
    var cevContentEntryUid: Long = 0
    /**
     * Null when absent, while the entry uid still decodes and defaults to 0.
     */
    var cevUrl: String? = null
    var cevLct: Long = 0
}
