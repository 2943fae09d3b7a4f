/*
 * Declares the abstract course group member DAO on top of BaseDao: a live Flow query and a
 * one-shot suspend query taking the same five filters, plus bulk replacement of members.
 */
package com.mineza.core.db.dao

import com.mineza.lib.db.entities.CourseGroupMember
import com.mineza.shared.db.entities.CourseGroupMemberDetails
import kotlinx.coroutines.flow.Flow

abstract class CourseGroupMemberDao : BaseDao<CourseGroupMember> {

    abstract fun findByCourseGroupSetAndClazzAsFlow(cgsUid: Long, clazzUid: Long, time: Long, activeFilter: Int, accountPersonUid: Long): Flow<List<CourseGroupMemberDetails>>

    abstract suspend fun findByCourseGroupSetAndClazz(cgsUid: Long, clazzUid: Long, time: Long, activeFilter: Int, accountPersonUid: Long): List<CourseGroupMemberDetails>


    abstract suspend fun replaceCourseGroupMembers(courseGroupMember: List<CourseGroupMember>)

}
