/*
 * Gives each grant column a short property name, and @SerialName maps it to its sg-prefixed
 * serialized key. Every field defaults to zero, so an empty instance can be created and then
 * filled column by column.
 */
package com.mineza.model.db.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of the ScopedGrant table. */
@Serializable
open class ScopedGrantEntity {
    @SerialName("sgUid")
    var uid: Long = 0
    @SerialName("sgPcsn")
    var pcsn: Long = 0
    @SerialName("sgLcsn")
    var lcsn: Long = 0
    @SerialName("sgLcb")
    var lcb: Int = 0
    @SerialName("sgLct")
    var lct: Long = 0
    @SerialName("sgTableId")
    var tableId: Int = 0
    @SerialName("sgEntityUid")
    var entityUid: Long = 0
    @SerialName("sgPermissions")
    var permissions: Long = 0
    @SerialName("sgGroupUid")
    var groupUid: Long = 0
    @SerialName("sgIndex")
    var index: Int = 0
    @SerialName("sgFlags")
    var flags: Int = 0
}
