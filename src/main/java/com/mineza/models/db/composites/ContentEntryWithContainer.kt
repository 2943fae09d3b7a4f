package com.mineza.models.db.composites

import com.mineza.models.db.entities.ContentEntry
import kotlinx.serialization.Serializable

/** A content entry with its container. */
@Serializable
open class ContentEntryWithContainer : ContentEntry()
