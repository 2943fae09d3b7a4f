/*
 * Holds a course permission row that CoursePermissionWithPerson extends; cpPermissionsFlag is a
 * Long, as Permission.permissionsFlag is.
 */
package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the CoursePermission table. */
@Serializable
open class CoursePermission {
    var cpUid: Long = 0
    var cpClazzUid: Long = 0
    var cpToEnrolmentRole: Int = 0
    var cpToPersonUid: Long = 0
    var cpPermissionsFlag: Long = 0
    var cpIsDeleted: Boolean = false
    var cpLastModified: Long = 0
}
