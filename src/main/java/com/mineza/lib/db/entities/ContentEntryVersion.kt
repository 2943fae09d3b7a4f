package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the ContentEntryVersion table. */
@Serializable
open class ContentEntryVersion {
    var cevUid: Long = 0
}
