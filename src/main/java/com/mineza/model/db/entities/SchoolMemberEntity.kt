/*
 * Gives the member columns short Kotlin names, while @SerialName makes each serialized key the
 * schoolMember-prefixed column name. SchoolMember exposes uid and lct again under those column
 * names, through properties with no backing field, so they add no keys to its serialized form.
 */
package com.mineza.model.db.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of the SchoolMember table, as the insert adapter binds it. */
@Serializable
open class SchoolMemberEntity {
    @SerialName("schoolMemberUid")
    var uid: Long = 0
    @SerialName("schoolMemberPersonUid")
    var personUid: Long = 0
    @SerialName("schoolMemberSchoolUid")
    var schoolUid: Long = 0
    @SerialName("schoolMemberJoinDate")
    var joinDate: Long = 0
    @SerialName("schoolMemberLeftDate")
    var leftDate: Long = 0
    @SerialName("schoolMemberRole")
    var role: Int = 0
    @SerialName("schoolMemberActive")
    var active: Boolean = false
    @SerialName("schoolMemberLocalChangeSeqNum")
    var localChangeSeqNum: Long = 0
    @SerialName("schoolMemberMasterChangeSeqNum")
    var masterChangeSeqNum: Long = 0
    @SerialName("schoolMemberLastChangedBy")
    var lastChangedBy: Int = 0
    @SerialName("schoolMemberLct")
    var lct: Long = 0
}
