package com.mineza.lib.db.composites

import com.mineza.lib.db.entities.CoursePermission
import kotlinx.serialization.Serializable

/** A course permission with the person it is given to. */
@Serializable
open class CoursePermissionWithPerson : CoursePermission()
