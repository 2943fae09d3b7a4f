/*
 * Holds a parent join row that PersonParentJoinWithMinorPerson extends with a nested minor; each
 * property name is its serial key.
 */
package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the PersonParentJoin table. */
@Serializable
open class PersonParentJoin {
    var ppjUid: Long = 0
    var ppjPcsn: Long = 0
    var ppjLcsn: Long = 0
    var ppjLcb: Int = 0
    var ppjLct: Long = 0
    var ppjParentPersonUid: Long = 0
    var ppjMinorPersonUid: Long = 0
    var ppjRelationship: Int = 0
    var ppjEmail: String? = null
    var ppjPhone: String? = null
    var ppjInactive: Boolean = false
    var ppjStatus: Int = 0
    /**
     * Its serial key is this exact spelling, so renaming the property changes the key.
     */
    var ppjApprovalTiemstamp: Long = 0
    var ppjApprovalIpAddr: String? = null
}
