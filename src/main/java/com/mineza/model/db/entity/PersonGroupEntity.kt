/*
 * Holds one group's columns as mutable properties with defaults. A fresh instance starts with
 * groupUid 0 until a uid is set.
 */
package com.mineza.model.db.entity

import kotlinx.serialization.Serializable

/** A row of the PersonGroup table. */
@Serializable
open class PersonGroupEntity {
    var groupUid: Long = 0
    var groupMasterCsn: Long = 0
    var groupLocalCsn: Long = 0
    var groupLastChangedBy: Int = 0
    var groupLct: Long = 0
    var groupName: String? = null
    var groupActive: Boolean = false
    var personGroupFlag: Int = 0
}
