/*
 * Runs the same kinds of inserts and queries on a new PostgreSQL database for each test, created
 * by tempPostgresDatabase. It checks keys drawn on insert, kept given keys, list parameters
 * including an empty list, and upserts that replace rows. Without the setting, pg() makes every
 * test skipped rather than failed.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.lib.db.entities.Clazz
import com.mineza.lib.db.entities.ContentCategory
import com.mineza.lib.db.entities.CoursePermission
import com.mineza.lib.db.entities.LocallyAvailableContainer
import com.mineza.model.db.entity.PersonEntity
import com.mineza.shared.db.entities.CourseGroupSet
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test

/** The same jobs on PostgreSQL (dbType 2), on the server the setting BACKEND_TEST_POSTGRES names. */
class PostgresTest {

    private val db = tempPostgresDatabase()

    /**
     * assumeTrue aborts the test as skipped when db is null, so the !! after it only runs when a
     * database exists.
     */
    private fun pg() = db.also { assumeTrue(it != null, "BACKEND_TEST_POSTGRES is not set") }!!

    @Test
    fun insertsDrawKeysFromTheSequenceAndKeepGivenOnes() = runBlocking {
        val db = pg()
        assertEquals(2, db.dbType)
        val categories = ContentCategoryDao_JdbcImpl(db)
        // In a new database the key sequence starts at 1, so two inserts without a wrapper get 1
        // and 2, while 42 given through the wrapper is kept.
        assertEquals(1L, categories.insert(ContentCategory().apply { name = "Maths" }))
        assertEquals(2L, categories.insertAsync(ContentCategory().apply { name = "Art" }))
        assertEquals(42L, ContentCategoryDao_DoorWrapper(db, categories).insert(ContentCategory().apply { contentCategoryUid = 42; name = "Music" }))

        val sets = CourseGroupSetDao_JdbcImpl(db)
        val generated = sets.insertAsync(CourseGroupSet().apply { cgsName = "Teams"; cgsActive = true })
        val given = CourseGroupSetDao_DoorWrapper(db, sets).insertAsync(CourseGroupSet().apply { cgsUid = 77; cgsName = "Pairs" })
        // The group set table's keys also start at 1, and the given 77 is kept.
        assertEquals(1L, generated)
        assertEquals(77L, given)
        assertEquals(listOf("Teams", "Pairs"), listOf(generated, given).map { sets.findByUidAsync(it)?.cgsName })
    }

    @Test
    fun listParametersExpandIncludingAnEmptyList() = runBlocking {
        val db = pg()
        val persons = PersonDao_JdbcImpl(db)
        persons.insertAsync(PersonEntity().apply { username = "ann" })
        persons.insertAsync(PersonEntity().apply { username = "bob" })
        // The two-element list becomes one placeholder per element, and only "ann" exists.
        assertEquals(listOf("ann"), persons.findExistingUsernames(listOf("ann", "carl")))
        val courses = ClazzDao_JdbcImpl(db)
        courses.insertAsync(Clazz().apply { clazzName = "Maths"; isClazzActive = true })
        // An empty list argument must still expand to SQL that PostgreSQL accepts. The one course
        // inserted is expected back.
        val page = courses.getClazzListFactory("%", 0, emptyList(), 0, 0, 1, 0)
            .load(PagingSource.LoadParams.Refresh(null, 10, false)) as PagingSource.LoadResult.Page
        assertEquals(listOf("Maths"), page.data.map { it.clazzName })
    }

    @Test
    fun anUpsertReplacesTheRowWithTheSameKey() = runBlocking {
        val db = pg()
        val permissions = CoursePermissionDao_JdbcImpl(db)
        permissions.upsert(CoursePermission().apply { cpUid = 5; cpClazzUid = 1; cpToPersonUid = 3; cpPermissionsFlag = 2 })
        // Both rows share cpUid 5, so the second upsert must replace the first: flag 4, not 2.
        permissions.upsert(CoursePermission().apply { cpUid = 5; cpClazzUid = 1; cpToPersonUid = 3; cpPermissionsFlag = 4 })
        assertEquals(4L, permissions.findByUidAndClazzUid(5, 1)?.cpPermissionsFlag)
        assertEquals(true, permissions.personHasPermissionWithClazzAsync2(3, 1, 4))

        val containers = LocallyAvailableContainerDao_JdbcImpl(db)
        // The key 9 appears twice. The list insert is expected to leave one row for it instead of
        // failing.
        containers.insertList(listOf(9L, 9L, 10L).map { LocallyAvailableContainer().apply { laContainerUid = it } })
        assertEquals(listOf("9", "10"), db.column("SELECT laContainerUid FROM LocallyAvailableContainer ORDER BY laContainerUid"))
    }
}
