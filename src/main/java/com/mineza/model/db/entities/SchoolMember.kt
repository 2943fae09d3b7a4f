package com.mineza.model.db.entities

import kotlinx.serialization.Serializable

/** A row of the SchoolMember table, as the wrapper sees it. */
@Serializable
open class SchoolMember {
    var schoolMemberUid: Long = 0
    var schoolMemberLct: Long = 0
}
