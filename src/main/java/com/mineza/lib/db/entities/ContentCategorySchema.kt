package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the ContentCategorySchema table. */
@Serializable
open class ContentCategorySchema {
    var ctnCatSchemaUid: Long = 0
    var schemaName: String? = null
    /**
     * Null when the key is absent from the input.
     */
    var schemaUrl: String? = null
    var ctnCatSchemaLct: Long = 0
}
