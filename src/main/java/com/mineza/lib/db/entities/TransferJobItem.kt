/*
 * Holds a transfer job item row in mutable serializable fields that TransferJobItemWithContainer
 * inherits; sizes are Long, status and type Int.
 */
package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the TransferJobItem table. */
@Serializable
open class TransferJobItem {
    var tjiUid: Int = 0
    /**
     * An Int, the same type as TransferJob.tjUid.
     */
    var tjiTjUid: Int = 0
    var tjTotalSize: Long = 0
    var tjTransferred: Long = 0
    var tjAttemptCount: Int = 0
    var tjiSrc: String? = null
    var tjiDest: String? = null
    var tjiType: Int = 0
    var tjiStatus: Int = 0
    var tjiTableId: Int = 0
    var tjiEntityUid: Long = 0
    var tjiEntityEtag: Long = 0
    var tjiLockIdToRelease: Long = 0
    var tjiPartialTmpFile: String? = null
}
