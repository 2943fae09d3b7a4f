/*
 * Reads every non-deleted permission flag that applies to a person on a course, from course grants
 * and system grants together, and folds them into one Permission.
 */
package com.mineza.core.db.dao

import com.mineza.door.database.Database
import com.mineza.door.RawQuery
import com.mineza.door.ext.DatabaseHelper
import com.mineza.lib.db.entities.Permission

/**
 * The permission bits the person holds on the course: its course permissions (to the person, or to
 * a role they are actively enrolled in) and their system permissions, combined; deleted ones left out.
 */
internal class PermissionsFlowBlock(private val clazzUid: Long, private val accountPersonUid: Long,
        private val assignmentUid: Long, private val courseTerminologyLabel: String) : suspend (Database) -> Permission {
    /**
     * UNION ALL keeps duplicate flags, which makes no difference because all the flags are ORed
     * together.
     */
    override suspend fun invoke(db: Database): Permission =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        SELECT CoursePermission.cpPermissionsFlag
          FROM CoursePermission
         WHERE CoursePermission.cpClazzUid = ?
           AND NOT CoursePermission.cpIsDeleted
           AND (CoursePermission.cpToPersonUid = ?
                OR CoursePermission.cpToEnrolmentRole IN
                   (SELECT ClazzEnrolment.clazzEnrolmentRole
                      FROM ClazzEnrolment
                     WHERE ClazzEnrolment.clazzEnrolmentClazzUid = CoursePermission.cpClazzUid
                       AND ClazzEnrolment.clazzEnrolmentPersonUid = ?
                       AND ClazzEnrolment.clazzEnrolmentActive))
         UNION ALL
        SELECT SystemPermission.spPermissionsFlag
          FROM SystemPermission
         WHERE SystemPermission.spToPersonUid = ?
           AND NOT SystemPermission.spIsDeleted
        """, readOnly = true)) {
            // Placeholder 1 is the course; 2 to 4 all take the person, for the direct grant, the
            // enrolment lookup and the system grant.
            it.setLong(1, clazzUid)
            it.setLong(2, accountPersonUid)
            it.setLong(3, accountPersonUid)
            it.setLong(4, accountPersonUid)
            var flags = 0L
            // Bitwise OR of every returned flag: rows 0b0101 and 0b0010 give 0b0111; with no rows
            // the result stays 0, so no bits are set.
            it.executeQuery().use { rs -> while (rs.next()) flags = flags or rs.getLong(1) }
            Permission().apply { permissionsFlag = flags }
        }
}
