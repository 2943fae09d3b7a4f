/*
 * Bundles four nullable nested records, each null by default; one absent from decoded input stays
 * null, so readers must check each before use.
 */
package com.mineza.model.db.composites

import com.mineza.lib.db.entities.ClazzEnrolment
import com.mineza.lib.db.entities.CoursePermission
import com.mineza.lib.db.entities.PersonParentJoin
import com.mineza.model.db.entities.SystemPermissionEntity
import kotlinx.serialization.Serializable

/** The rows that give a person a permission. */
@Serializable
open class PersonPermissionInfo {
    var personParentJoin: PersonParentJoin? = null
    var systemPermission: SystemPermissionEntity? = null
    var clazzEnrolment: ClazzEnrolment? = null
    var coursePermission: CoursePermission? = null
}
