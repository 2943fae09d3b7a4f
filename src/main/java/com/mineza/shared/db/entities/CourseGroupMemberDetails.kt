package com.mineza.shared.db.entities

import com.mineza.lib.db.entities.CourseGroupMember
import kotlinx.serialization.Serializable

/** A course group member with the person's details, as the repository's route returns it. */
@Serializable
open class CourseGroupMemberDetails : CourseGroupMember()
