/*
 * Holds an ExternalAppPermission row in mutable serializable fields; eapUid is an Int while
 * eapPersonUid and the times are Long.
 */
package com.mineza.model.db.entities

import kotlinx.serialization.Serializable

/** A row of the ExternalAppPermission table. */
@Serializable
open class ExternalAppPermission {
    var eapUid: Int = 0
    var eapPersonUid: Long = 0
    var eapPackageId: String? = null
    var eapStartTime: Long = 0
    var eapExpireTime: Long = 0
    var eapAuthToken: String? = null
    var eapAndroidAccountName: String? = null
}
