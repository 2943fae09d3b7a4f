/*
 * Holds a ContainerEntryFile row in mutable serializable fields; absent keys decode to 0 or null.
 */
package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the ContainerEntryFile table. */
@Serializable
open class ContainerEntryFile {
    var cefUid: Long = 0
    var cefMd5: String? = null
    var cefPath: String? = null
    var ceTotalSize: Long = 0
    var ceCompressedSize: Long = 0
    var compression: Int = 0
    var lastModified: Long = 0
}
