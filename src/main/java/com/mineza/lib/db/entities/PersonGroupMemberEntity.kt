/*
 * Holds a PersonGroupMember row in mutable serializable fields; groupMemberActive defaults to
 * false, so a record decoded without that key reads false.
 */
package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the PersonGroupMember table. */
@Serializable
open class PersonGroupMemberEntity {
    var groupMemberUid: Long = 0
    var groupMemberActive: Boolean = false
    var groupMemberPersonUid: Long = 0
    var groupMemberGroupUid: Long = 0
    var groupMemberMasterCsn: Long = 0
    var groupMemberLocalCsn: Long = 0
    var groupMemberLastChangedBy: Int = 0
    var groupMemberLct: Long = 0
}
