/*
 * Holds a ContentEntryPicture row in mutable serializable fields; strings default to null and
 * numbers to 0.
 */
package com.mineza.data.db.entities

import kotlinx.serialization.Serializable

/** A row of the ContentEntryPicture table. */
@Serializable
open class ContentEntryPicture {
    var cepUid: Long = 0
    var cepContentEntryUid: Long = 0
    var cepUri: String? = null
    var cepMd5: String? = null
    /**
     * An Int, so it holds at most 2,147,483,647.
     */
    var cepFileSize: Int = 0
    var cepTimestamp: Long = 0
    var cepMimeType: String? = null
    var cepActive: Boolean = false
}
