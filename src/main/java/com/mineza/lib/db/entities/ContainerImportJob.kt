/*
 * Holds a ContainerImportJob row in mutable serializable fields, with its byte counters as Long
 * and its mode and status as Int.
 */
package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the ContainerImportJob table. */
@Serializable
open class ContainerImportJob {
    var cijUid: Long = 0
    var cijContainerUid: Long = 0
    var cijUri: String? = null
    var cijImportMode: Int = 0
    var cijContainerBaseDir: String? = null
    var cijContentEntryUid: Long = 0
    var cijMimeType: String? = null
    var cijSessionId: String? = null
    var cijJobStatus: Int = 0
    /**
     * A Long, like cijContentLength, so values beyond the Int range fit.
     */
    var cijBytesSoFar: Long = 0
    var cijImportCompleted: Boolean = false
    var cijContentLength: Long = 0
    var cijContainerEntryFileUids: String? = null
    var cijConversionParams: String? = null
}
