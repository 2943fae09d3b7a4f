package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A course group member with the person's details. */
@Serializable
open class CourseGroupMemberDetail : CourseGroupMember()
