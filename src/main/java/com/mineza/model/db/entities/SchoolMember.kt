package com.mineza.model.db.entities

import kotlinx.serialization.Serializable

/**
 * A row of the SchoolMember table, as the wrapper sees it: its uid and change time under their
 * column names.
 */
@Serializable
open class SchoolMember : SchoolMemberEntity() {
    /**
     * These have no backing field, so they are never serialized. They only alias the inherited uid
     * and lct, whose SerialName keys carry the values.
     */
    var schoolMemberUid: Long
        get() = uid
        set(value) { uid = value }

    var schoolMemberLct: Long
        get() = lct
        set(value) { lct = value }
}
