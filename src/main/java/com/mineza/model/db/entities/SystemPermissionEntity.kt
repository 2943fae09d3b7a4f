/*
 * Gives each permission column a short property name, and @SerialName maps it to its sp-prefixed
 * serialized key. Every field has a default, so a blank instance can be created and filled field
 * by field.
 */
package com.mineza.model.db.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of the SystemPermission table. */
@Serializable
open class SystemPermissionEntity {
    @SerialName("spUid")
    var uid: Long = 0
    @SerialName("spToPersonUid")
    var toPersonUid: Long = 0
    @SerialName("spToGroupUid")
    var toGroupUid: Long = 0
    @SerialName("spPermissionsFlag")
    var permissionsFlag: Long = 0
    @SerialName("spLastModified")
    var lastModified: Long = 0
    @SerialName("spIsDeleted")
    var isDeleted: Boolean = false
}
