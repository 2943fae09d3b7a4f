/*
 * Exercises the course-side DAOs against a new database. The areas covered are courses and
 * enrolments, course blocks, assignment submitters, group sets, discussion posts, messages and
 * leaving reasons. Each test writes rows through DAO inserts, some of them through _DoorWrapper
 * classes that wrap a _JdbcImpl. It then reads them back through queries, paging sources read with
 * firstPage(), or flows read with first(), so each assertion sees one snapshot. The enrolment()
 * helper builds the enrolments most tests need.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.lib.db.entities.Clazz
import com.mineza.lib.db.entities.ClazzAssignment
import com.mineza.lib.db.entities.ClazzEnrolment
import com.mineza.lib.db.entities.CourseGroupMember
import com.mineza.lib.db.entities.DiscussionPost
import com.mineza.lib.db.entities.LeavingReason
import com.mineza.lib.db.entities.Message
import com.mineza.model.db.entity.PersonEntity
import com.mineza.shared.db.entities.CourseBlock
import com.mineza.shared.db.entities.CourseGroupSet
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CoursesTest {

    /**
     * JUnit 5 makes a new instance, and so a new database, for each test method. Several
     * assertions below, such as single(), depend on that.
     */
    private val db = tempSqliteDatabase()

    /**
     * Loads one Refresh page and casts it to Page. A size of 20 holds every result here unless a
     * test passes a smaller size.
     */
    private suspend fun <T : Any> PagingSource<Int, T>.firstPage(size: Int = 20) =
        (load(PagingSource.LoadParams.Refresh(null, size, false)) as PagingSource.LoadResult.Page).data

    /**
     * Builds an active enrolment with role 1000 by default. It joins at time 0 and leaves at
     * Long.MAX_VALUE, so it counts at any time a query passes unless joined and left are given.
     */
    private fun enrolment(person: Long, clazz: Long, role: Int = 1000, joined: Long = 0, left: Long = Long.MAX_VALUE) =
        ClazzEnrolment().apply {
            clazzEnrolmentPersonUid = person; clazzEnrolmentClazzUid = clazz; clazzEnrolmentRole = role
            clazzEnrolmentDateJoined = joined; clazzEnrolmentDateLeft = left; clazzEnrolmentActive = true
        }

    @Test
    fun coursesAndEnrolmentsAreStoredAndCounted() = runBlocking {
        val courses = ClazzDao_DoorWrapper(db, ClazzDao_JdbcImpl(db))
        // insertAsync returns the new uid, while Art goes in through the blocking insert and its
        // uid is not kept.
        val mathsUid = courses.insertAsync(Clazz().apply { clazzName = "Maths"; clazzCode = "M1"; isClazzActive = true })
        courses.insert(Clazz().apply { clazzName = "Art"; clazzCode = "A1"; isClazzActive = true })
        assertEquals("Maths", courses.findByUid(mathsUid)?.clazzName)
        assertEquals("Art", courses.findByClazzCode("A1")?.clazzName)
        // A name with no matching course, such as Drama, is skipped rather than returned as null.
        assertEquals(listOf("Art"), courses.getCoursesByName(listOf("Art", "Drama")).map { it.clazzName })
        assertNull(courses.findByUid(999))

        val enrolments = ClazzEnrolmentDao_JdbcImpl(db)
        enrolments.insertEnrolment(enrolment(1, mathsUid))
        enrolments.insertEnrolment(enrolment(2, mathsUid))
        // Person 3 has role 1001, while persons 1 and 2 keep the default role 1000.
        enrolments.insertEnrolment(enrolment(3, mathsUid, role = 1001))
        val summary = courses.getClazzSummaryFlow(mathsUid).first()!!
        // The summary counts the two role-1000 enrolments as students and the one role-1001
        // enrolment as a teacher.
        assertEquals(2, summary.numStudents)
        assertEquals(1, summary.numTeachers)
    }

    @Test
    fun enrolmentCountsOnlyBetweenJoiningAndLeaving() = runBlocking {
        val enrolments = ClazzEnrolmentDao_JdbcImpl(db)
        enrolments.insertEnrolment(enrolment(1, 5, joined = 100, left = 200))
        // Time 150 lies between joining at 100 and leaving at 200, so it matches. Time 250 is
        // after leaving, so it does not.
        assertEquals(1, enrolments.getAllEnrolmentsAtTimeByClazzAndPerson(5, 1, 150).size)
        assertEquals(0, enrolments.getAllEnrolmentsAtTimeByClazzAndPerson(5, 1, 250).size)
    }

    @Test
    fun courseSearchAndSortOptions() = runBlocking {
        val courses = ClazzDao_JdbcImpl(db)
        listOf("Biology", "Algebra", "Chemistry").forEach { courses.insertAsync(Clazz().apply { clazzName = it; isClazzActive = true }) }
        // Astronomy is the only inactive course.
        courses.insertAsync(Clazz().apply { clazzName = "Astronomy"; isClazzActive = false })
        // With 0 as the fourth argument, Astronomy is left out, and sort argument 2 orders the
        // names descending.
        val descending = courses.getClazzListFactory("%", 0, emptyList(), 0, 0, 2, 0).firstPage()
        assertEquals(listOf("Chemistry", "Biology", "Algebra"), descending.map { it.clazzName })
        // A fourth argument of 1 brings back the inactive Astronomy. The pattern A% drops Biology
        // and Chemistry, and sort argument 1 orders the names ascending.
        val withHidden = courses.getClazzListFactory("A%", 0, emptyList(), 1, 0, 1, 0).firstPage()
        assertEquals(listOf("Algebra", "Astronomy"), withHidden.map { it.clazzName })
    }

    @Test
    fun blocksHideWhenHiddenOrInactive() = runBlocking {
        val blocks = CourseBlockDao_JdbcImpl(db)
        blocks.insertCourseBlockAsync(CourseBlock().apply { cbTitle = "Shown"; cbClazzUid = 1; cbActive = true; cbIndex = 1 })
        blocks.insertCourseBlockAsync(CourseBlock().apply { cbTitle = "Hidden"; cbClazzUid = 1; cbActive = true; cbHidden = true; cbIndex = 2 })
        // cbActive is left at its default of false, so this block is inactive.
        blocks.insertCourseBlockAsync(CourseBlock().apply { cbTitle = "Inactive"; cbClazzUid = 1; cbIndex = 3 })
        // With both flags false, only the active, unhidden block is listed. With both flags true,
        // all three blocks come back.
        val visible = blocks.findAllCourseBlockByClazzUidAsPagingSource(1, emptyList(), false, false, 0).firstPage()
        assertEquals(listOf("Shown"), visible.map { it.courseBlock?.cbTitle })
        val all = blocks.findAllCourseBlockByClazzUidAsPagingSource(1, emptyList(), true, true, 0).firstPage()
        assertEquals(3, all.size)
        // After this update, no block of course 1 passes the default filter any more.
        blocks.updateCourseBlocksForClazz(1, true, 10)
        assertEquals(0, blocks.findAllCourseBlockByClazzUidAsPagingSource(1, emptyList(), false, false, 0).firstPage().size)
        val essay = ClazzAssignmentDao_JdbcImpl(db).insertAsync(ClazzAssignment().apply { caTitle = "Essay" })
        // cbType 103 and a cbEntityUid pointing at the essay make the details row carry that
        // assignment. The block has no content entry, so entry stays null.
        blocks.insertCourseBlockAsync(CourseBlock().apply { cbType = 103; cbEntityUid = essay; cbClazzUid = 2; cbActive = true })
        // single() throws unless exactly one row exists, and course 2 holds only this block in the
        // fresh database.
        val details = blocks.findAllWithDetailsByClazzUid(2, false).single()
        assertEquals("Essay", details.assignment?.caTitle)
        assertNull(details.entry)
    }

    @Test
    fun submitterIsThePersonOrTheirGroup() = runBlocking {
        val assignments = ClazzAssignmentDao_JdbcImpl(db)
        val individual = assignments.insertAsync(ClazzAssignment().apply { caTitle = "Essay"; caClazzUid = 1; caActive = true })
        // Only this assignment has a caGroupUid, and it points at group set 9.
        val byGroup = assignments.insertAsync(ClazzAssignment().apply { caTitle = "Project"; caClazzUid = 1; caGroupUid = 9; caActive = true })
        ClazzEnrolmentDao_JdbcImpl(db).insertEnrolment(enrolment(4, 1))
        // Places person 4 in group number 2 of set 9.
        CourseGroupMemberDao_JdbcImpl(db).insertAsync(CourseGroupMember().apply { cgmSetUid = 9; cgmPersonUid = 4; cgmGroupNumber = 2 })
        PersonDao_JdbcImpl(db).insertAsync(PersonEntity().apply { personUid = 4; firstNames = "Ann"; lastName = "Lee" })
        // Keeps every argument except the assignment uid fixed, so the two assignments can be
        // compared directly.
        val submitters = { uid: Long -> assignments.getAssignmentSubmitterSummaryListForAssignment(uid, 0, 4, "%", "", 1000) }
        // For the individual assignment the submitter is the person uid 4. For the group
        // assignment it is the group number 2.
        assertEquals(listOf(4L), submitters(individual).firstPage().map { it.submitterUid })
        assertEquals(listOf(2L), submitters(byGroup).firstPage().map { it.submitterUid })
        assertEquals(4L, assignments.getSubmitterUid(individual, 1, 4))
        assertEquals(2L, assignments.getSubmitterUid(byGroup, 1, 4))
        // Person 5 has no enrolment or group, so the submitter comes back as 0.
        assertEquals(0L, assignments.getSubmitterUid(individual, 1, 5))
        assertEquals(listOf(4L), assignments.getSubmitterUids(1, individual, 4))
        // No CourseBlock row exists for this assignment, yet the lookup still finds it.
        assertEquals("Project", assignments.findByUidWithBlockAsync(byGroup)?.caTitle)
    }

    @Test
    fun groupSetsAndMembersOfACourse() = runBlocking {
        val sets = CourseGroupSetDao_DoorWrapper(db, CourseGroupSetDao_JdbcImpl(db))
        val setUid = sets.insertAsync(CourseGroupSet().apply { cgsName = "Teams"; cgsActive = true; cgsClazzUid = 1 })
        PersonDao_JdbcImpl(db).insertAsync(PersonEntity().apply { personUid = 4; firstNames = "Ann" })
        PersonDao_JdbcImpl(db).insertAsync(PersonEntity().apply { personUid = 5; firstNames = "Bob" })
        ClazzEnrolmentDao_JdbcImpl(db).insertEnrolment(enrolment(4, 1))
        ClazzEnrolmentDao_JdbcImpl(db).insertEnrolment(enrolment(5, 1))
        // Only person 4 is put into group 1 of the set.
        CourseGroupMemberDao_JdbcImpl(db).replaceCourseGroupMembers(listOf(
            CourseGroupMember().apply { cgmSetUid = setUid; cgmPersonUid = 4; cgmGroupNumber = 1 }))
        val members = CourseGroupMemberDao_JdbcImpl(db).findByCourseGroupSetAndClazz(setUid, 1, 10, 1, 0)
        // Person 5 has no membership, so member is null, and person 5 is listed before person 4.
        assertEquals(listOf("Bob" to null, "Ann" to 1), members.map { it.firstNames to it.member?.cgmGroupNumber })
    }

    @Test
    fun deletedPostsAreShownOnlyWhenAsked() = runBlocking {
        val posts = DiscussionPostDao_DoorWrapper(db, DiscussionPostDao_JdbcImpl(db))
        // No lct is set on the posts below. A stored lct of at least this time therefore shows
        // that the insert path stamps the current time.
        val before = System.currentTimeMillis()
        val first = posts.insertAsync(DiscussionPost().apply { discussionPostTitle = "Hello"; discussionPostCourseBlockUid = 3 })
        posts.insertAsync(DiscussionPost().apply { discussionPostTitle = "Second"; discussionPostCourseBlockUid = 3 })
        // The reply points at the first post through discussionPostReplyToPostUid.
        posts.insertAsync(DiscussionPost().apply { discussionPostMessage = "Reply"; discussionPostReplyToPostUid = first; discussionPostCourseBlockUid = 3 })
        assertTrue(posts.findPostByUid(first)!!.discussionPostLct >= before)
        // The first post counts its one reply.
        assertEquals(1, posts.findPagedPosts(3, false).firstPage().single { it.discussionPostUid == first }.postRepliesCount)
        posts.updatePostStatus(first, true, 20)
        // Once the first post's status is set, the listing with false shows only Second. The reply
        // never appears as a post on its own.
        assertEquals(listOf("Second"), posts.findPagedPosts(3, false).firstPage().map { it.discussionPostTitle })
        // The listing with true brings back both top-level posts, Hello and Second.
        assertEquals(2, posts.findPagedPosts(3, true).firstPage().size)
        // The title can still be read after the post's status has been set.
        assertEquals("Hello", posts.findTitleLive(first).first())
    }

    @Test
    fun messagesAreFoundBySearch() = runBlocking {
        val messages = MessageDao_JdbcImpl(db)
        messages.insert(Message().apply { messageToEntityUid = 8; messageText = "See you tomorrow"; messageTimestamp = 1 })
        messages.insert(Message().apply { messageToEntityUid = 8; messageText = "Homework is due"; messageTimestamp = 2 })
        // This message also contains Homework but is addressed to entity 9, so it tests the entity
        // filter.
        messages.insert(Message().apply { messageToEntityUid = 9; messageText = "Homework elsewhere"; messageTimestamp = 3 })
        // The message with timestamp 2 is expected before the one with timestamp 1.
        assertEquals(listOf("Homework is due", "See you tomorrow"), messages.findMessages(8, 0).firstPage().map { it.messageText })
        // The search matches only entity 8's message, even though entity 9 also has one containing
        // Homework.
        assertEquals(listOf("Homework is due"), messages.findMessagesByQuery("%Homework%", 8).firstPage().map { it.messageText })
    }

    @Test
    fun leavingReasonsArePaged() = runBlocking {
        val reasons = LeavingReasonDao_DoorWrapper(db, LeavingReasonDao_JdbcImpl(db))
        val list = listOf("Moved", "Graduated", "Other").map { LeavingReason().apply { leavingReasonTitle = it } }
        // replaceList writes the generated uids back into the objects that were passed in, so none
        // of them stays at 0.
        reasons.replaceList(list)
        assertTrue(list.all { it.leavingReasonUid != 0L })
        // A page size of 2 caps the result at two, while the default size of 20 returns all three.
        assertEquals(2, reasons.findAllReasons().firstPage(2).size)
        assertEquals(3, reasons.findAllReasons().firstPage().size)
    }
}
