/*
 * Holds an XObjectEntity row in mutable serializable fields; descriptive fields are nullable
 * strings defaulting to null, uid and sequence fields Long defaulting to 0.
 */
package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the XObjectEntity table. */
@Serializable
open class XObjectEntity {
    var xObjectUid: Long = 0
    var objectType: String? = null
    var objectId: String? = null
    var definitionType: String? = null
    var interactionType: String? = null
    var correctResponsePattern: String? = null
    var objectContentEntryUid: Long = 0
    var objectStatementRefUid: Long = 0
    var xObjectMasterChangeSeqNum: Long = 0
    var xObjectocalChangeSeqNum: Long = 0
    var xObjectLastChangedBy: Int = 0
    var xObjectLct: Long = 0
}
