package com.mineza.core.db.dao

import com.mineza.lib.db.entities.DiscussionPost
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CoursesTest {

    private val db = tempSqliteDatabase()

    @Test
    fun discussionPostWrapperStoresTheChangeTime() = runBlocking {
        val dao = DiscussionPostDao_DoorWrapper(db, DiscussionPostDao_JdbcImpl(db))
        val before = System.currentTimeMillis()
        val uid = dao.insertAsync(DiscussionPost().apply { discussionPostTitle = "Hello" })
        assertTrue(dao.findPostByUid(uid)!!.discussionPostLct >= before)
    }
}
