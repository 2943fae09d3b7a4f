package com.mineza.models.db.composites

import com.mineza.models.db.entities.ContentEntry
import kotlinx.serialization.Serializable

/** A content entry with its newest version, as a live query shows it. */
@Serializable
open class ContentEntryWithContainerLive : ContentEntryWithContainer()
