/*
 * Holds one row as mutable properties with defaults. A test inserts an instance with only
 * stateContentKey set, so every other column keeps the default shown here.
 */
package com.mineza.model.db.entities

import kotlinx.serialization.Serializable

/** A row of the StateContentEntity table. */
@Serializable
open class StateContentEntity {
    var stateContentUid: Long = 0
    var stateContentStateUid: Long = 0
    var stateContentKey: String? = null
    var stateContentValue: String? = null
    var isIsactive: Boolean = false
    var stateContentMasterChangeSeqNum: Long = 0
    var stateContentLocalChangeSeqNum: Long = 0
    var stateContentLastChangedBy: Int = 0
    var stateContentLct: Long = 0
}
