package com.mineza.models.db.composites

import com.mineza.models.db.entities.ContentEntry
import kotlinx.serialization.Serializable

/** A content entry as a list of entries shows it. */
@Serializable
open class ContentEntryListItem : ContentEntry()
