/*
 * Holds a ContentEntryParentChildJoin row in mutable serializable fields; any key missing on
 * decode takes its 0 or false default.
 */
package com.mineza.data.db.entities

import kotlinx.serialization.Serializable

/** A row of the ContentEntryParentChildJoin table. */
@Serializable
open class ContentEntryParentChildJoin {
    var cepcjUid: Long = 0
    var cepcjParentContentEntryUid: Long = 0
    var cepcjChildContentEntryUid: Long = 0
    var cepcjActive: Boolean = false
    var cepcjLct: Long = 0
}
