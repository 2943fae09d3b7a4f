/*
 * Checks the generated DAO layer against a fresh SQLite file. It covers the _DoorWrapper classes
 * that fill in keys and change times before passing rows to the _JdbcImpl classes, generated keys,
 * list inserts, refusal of an unknown database type, live flows and paging sources. JUnit makes a
 * new instance for each test, so each test starts with its own empty database.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.door.db.Database
import com.mineza.lib.db.entities.ContentCategory
import com.mineza.shared.db.entities.CourseGroupSet
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class LocalDatabaseTest {

    private val db = tempSqliteDatabase()

    /**
     * Builds an unsaved, active group set for course 7 unless another clazzUid is given.
     */
    private fun groupSet(name: String, clazzUid: Long = 7) = CourseGroupSet().apply {
        cgsName = name
        cgsActive = true
        cgsClazzUid = clazzUid
    }

    @Test
    fun wrapperGivesNewRowsAUidAndChangeTimeAndStoresThem() = runBlocking {
        val dao = CourseGroupSetDao_DoorWrapper(db, CourseGroupSetDao_JdbcImpl(db))
        val before = System.currentTimeMillis()
        val first = groupSet("Teams")
        // The async and blocking insert paths both run. The wrapper is expected to write the new
        // key back into first.cgsUid and to stamp cgsLct at or after before.
        val firstUid = dao.insertAsync(first)
        val secondUid = dao.insert(groupSet("Pairs"))

        assertNotEquals(0L, firstUid)
        assertNotEquals(firstUid, secondUid)
        assertEquals(firstUid, first.cgsUid)
        assertTrue(first.cgsLct >= before)
        assertEquals("Teams", dao.findByUidAsync(firstUid)?.cgsName)
        assertEquals("Pairs", dao.findByUidAsync(secondUid)?.cgsName)
    }

    @Test
    fun wrapperKeepsAGivenUid() = runBlocking {
        val dao = ContentCategoryDao_DoorWrapper(db, ContentCategoryDao_JdbcImpl(db))
        val category = ContentCategory().apply { contentCategoryUid = 42; name = "Science" }
        // When contentCategoryUid is already 42, the wrapper must keep it rather than let the
        // database pick a key.
        assertEquals(42L, dao.insertAsync(category))
        assertEquals(42L, category.contentCategoryUid)
    }

    @Test
    fun sqliteInsertReturnsTheGeneratedKey() {
        val dao = ContentCategoryDao_JdbcImpl(db)
        val first = dao.insert(ContentCategory().apply { name = "Maths" })
        val second = dao.insert(ContentCategory().apply { name = "History" })
        assertTrue(first > 0)
        // Without a wrapper the JDBC insert returns SQLite's generated key, and on a fresh table
        // the keys follow each other, such as 1 then 2.
        assertEquals(first + 1, second)
    }

    @Test
    fun listInsertStoresEveryRow() = runBlocking {
        val dao = SiteTermsDao_JdbcImpl(db)
        dao.insertSiteTermsList(listOf("en", "fr", "de").map { lang ->
            com.mineza.lib.db.entities.SiteTerms().apply { sTermsLang = lang; sTermsActive = true }
        })
        // Comparing as sets ignores the order in which findActiveLangs returns the three
        // languages.
        assertEquals(setOf("en", "fr", "de"), dao.findActiveLangs(1).toSet())
    }

    @Test
    fun unknownDbTypeIsRefusedByTheAdapter() {
        val dao = ContentCategoryDao_JdbcImpl(Database("jdbc:unknown:memory"))
        // The URL names neither SQLite nor PostgreSQL, so the insert adapter refuses it.
        val e = assertThrows<IllegalArgumentException> { dao.insert(ContentCategory()) }
        assertEquals("Unsupported db type", e.message)
    }

    @Test
    fun liveQueryEmitsAndEmitsAgainAfterAWrite() = runBlocking {
        val dao = CourseGroupSetDao_DoorWrapper(db, CourseGroupSetDao_JdbcImpl(db))
        val uid = dao.insertAsync(groupSet("Before"))
        val names = mutableListOf<String?>()
        // take(2) stops after two values. The update runs only on the first value, so the second
        // value can only come from the change notification the update sends. Without that
        // notification the collection waits with no timeout.
        dao.findByUidAsFlow(uid).take(2).collect { row ->
            names += row?.cgsName
            if (names.size == 1) dao.update(groupSet("After").apply { cgsUid = uid })
        }
        assertEquals(listOf("Before", "After"), names)
    }

    @Test
    fun pagingSourceLoadsAFirstPageAndTheNextKey() = runBlocking {
        val dao = CourseGroupSetDao_DoorWrapper(db, CourseGroupSetDao_JdbcImpl(db))
        listOf("A", "B", "C").forEach { dao.insertAsync(groupSet(it)) }
        dao.insertAsync(groupSet("Other course", clazzUid = 8))
        // A Refresh with no key and a load size of 2 reads the first two rows of course 7. The
        // course 8 row gives the course filter something to leave out.
        val page = dao.findAllCourseGroupSetForClazz(7, "%", 1)
            .load(PagingSource.LoadParams.Refresh(null, 2, false)) as PagingSource.LoadResult.Page
        assertEquals(listOf("A", "B"), page.data.map { it.cgsName })
        assertEquals(2, page.nextKey)
        assertNull(page.prevKey)
    }
}
