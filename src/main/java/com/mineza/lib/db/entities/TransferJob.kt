/*
 * Holds a TransferJob row in mutable serializable fields; tjUid is an Int, while tjEntityUid and
 * tjOiUid are Long.
 */
package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the TransferJob table. */
@Serializable
open class TransferJob {
    var tjUid: Int = 0
    var tjType: Int = 0
    var tjStatus: Int = 0
    var tjName: String? = null
    var tjUuid: String? = null
    var tjTableId: Int = 0
    var tjEntityUid: Long = 0
    var tjTimeCreated: Long = 0
    var tjCreationType: Int = 0
    var tjOiUid: Long = 0
}
