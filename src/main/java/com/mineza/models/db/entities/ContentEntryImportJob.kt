package com.mineza.models.db.entities

import kotlinx.serialization.Serializable

/** A row of the ContentEntryImportJob table. */
@Serializable
open class ContentEntryImportJob {
    /**
     * Stays 0 until upsert assigns a uid. Upserting again with that uid updates the row instead of
     * adding one.
     */
    var cejUid: Long = 0
    var cejContentEntryUid: Long = 0
    var cejUri: String? = null
    var cejStatus: Int = 0
    var cejLct: Long = 0
}
