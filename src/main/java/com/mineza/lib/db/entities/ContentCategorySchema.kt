package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the ContentCategorySchema table. */
@Serializable
open class ContentCategorySchema
