package com.mineza.models.db.entities

import kotlinx.serialization.Serializable

/** A row of the ContentEntry table. */
@Serializable
open class ContentEntry {
    var contentEntryUid: Long = 0
    var title: String? = null
    var leaf: Boolean = false
    var primaryLanguageUid: Long = 0
    var contentEntryLastChangedTime: Long = 0
}
