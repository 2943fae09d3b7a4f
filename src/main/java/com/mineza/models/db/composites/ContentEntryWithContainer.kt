package com.mineza.models.db.composites

import com.mineza.lib.db.entities.ContentEntryVersion
import com.mineza.models.db.entities.ContentEntry
import kotlinx.serialization.Serializable

/** A content entry with its newest version (null when it has none). */
@Serializable
open class ContentEntryWithContainer : ContentEntry() {
    /**
     * Stays null when the entry has no version. The tests expect the version with the largest
     * cevLct here.
     */
    var container: ContentEntryVersion? = null
}
