package com.mineza.lib.db.composites

import com.mineza.lib.db.entities.CoursePermission
import com.mineza.model.db.entity.PersonEntity
import kotlinx.serialization.Serializable

/** A course permission with the person it is given to. */
@Serializable
open class CoursePermissionWithPerson : CoursePermission() {
    /**
     * Null when the input has no person key, while the permission fields decode regardless.
     */
    var person: PersonEntity? = null
}
