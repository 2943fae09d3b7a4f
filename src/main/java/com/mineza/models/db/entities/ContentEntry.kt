package com.mineza.models.db.entities

import kotlinx.serialization.Serializable

/** A row of the ContentEntry table. contentCategoryUid is its category (0 for none); licenseType 0 is unknown. */
@Serializable
open class ContentEntry {
    var contentEntryUid: Long = 0
    var title: String? = null
    var description: String? = null
    var leaf: Boolean = false
    var primaryLanguageUid: Long = 0
    /**
     * In the child queries, passing 0 for the category or language filter applies no filter, as
     * the tests show.
     */
    var contentCategoryUid: Long = 0
    var contentFlags: Long = 0
    var licenseType: Int = 0
    var contentEntryLastChangedTime: Long = 0
}
