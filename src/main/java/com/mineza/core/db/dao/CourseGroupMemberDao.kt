package com.mineza.core.db.dao

import com.mineza.lib.db.entities.CourseGroupMember
import com.mineza.lib.db.entities.CourseGroupMemberDetail
import kotlinx.coroutines.flow.Flow

abstract class CourseGroupMemberDao : BaseDao<CourseGroupMember> {

    /**
     * The Flow and suspend queries take the same five filters in the same order, so a change to
     * one should be mirrored in the other.
     */
    abstract fun findCourseGroupMembersAsFlow(clazzUid: Long, groupSetUid: Long, groupUid: Long, statusFlag: Int, personUid: Long): Flow<List<CourseGroupMemberDetail>>

    abstract suspend fun findCourseGroupMembersAsync(clazzUid: Long, groupSetUid: Long, groupUid: Long, statusFlag: Int, personUid: Long): List<CourseGroupMemberDetail>


    abstract suspend fun replaceCourseGroupMembers(courseGroupMember: List<CourseGroupMember>)

}
