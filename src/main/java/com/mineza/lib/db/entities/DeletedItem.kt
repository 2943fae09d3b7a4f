/*
 * Holds a DeletedItem row in mutable serializable fields; delItemEntityTable and delItemStatus are
 * Int, while the uid and time fields are Long, all defaulting to 0.
 */
package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the DeletedItem table. */
@Serializable
open class DeletedItem {
    var delItemUid: Long = 0
    var delItemName: String? = null
    var delItemIconUri: String? = null
    var delItemLastModTime: Long = 0
    var delItemTimeDeleted: Long = 0
    var delItemEntityTable: Int = 0
    var delItemEntityUid: Long = 0
    var delItemDeletedByPersonUid: Long = 0
    var delItemStatus: Int = 0
    var delItemIsFolder: Boolean = false
}
