/*
 * Tests the _Repo DAOs, which sit over a local SQLite database and pull from a StubServer serving
 * a second SQLite database. Each test starts its own server on a free port. repo points at that
 * server, and downRepo points at a port where nothing is started. Tests write server rows first,
 * then call the repository DAO and check the result and what was stored locally. Other tests cover
 * local fallback, rethrown failures, direct results that are not stored, paging errors, flows and
 * local writes.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.door.DoorDatabaseRepository
import com.mineza.door.RepositoryConfig
import com.mineza.lib.db.entities.Clazz
import com.mineza.lib.db.entities.ClazzEnrolment
import com.mineza.lib.db.entities.SiteEntity
import com.mineza.model.db.entities.SystemPermissionEntity
import com.mineza.model.db.entity.PersonEntity
import com.mineza.shared.db.entities.CourseBlock
import com.mineza.stubserver.StubServer
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import java.net.ServerSocket
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class RepositoryTest {

    private val serverDb = tempSqliteDatabase()
    /**
     * Binding port 0 and closing the socket yields a free port, which the server then takes.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val server = StubServer(serverDb, port).start()
    private val httpClient = HttpClient(CIO)
    private val localDb = tempSqliteDatabase()
    private val repo = DoorDatabaseRepository(localDb, RepositoryConfig("http://127.0.0.1:$port/", httpClient))
    /**
     * No server is started on this second freed port, so every request through downRepo fails to
     * connect.
     */
    private val downRepo = DoorDatabaseRepository(localDb,
        RepositoryConfig("http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/", httpClient))

    /**
     * Each test instance starts its own server and client, so both are closed after every test.
     */
    @AfterEach
    fun stop() {
        httpClient.close()
        server.stop()
    }

    /**
     * repository is a parameter, so tests can pick repo or downRepo over the same local database.
     */
    private fun persons(repository: DoorDatabaseRepository) =
        PersonDao_Repo(localDb, repository, PersonDao_DoorWrapper(localDb, PersonDao_JdbcImpl(localDb)), httpClient, 0, "")

    private fun courses(repository: DoorDatabaseRepository) =
        ClazzDao_Repo(localDb, repository, ClazzDao_DoorWrapper(localDb, ClazzDao_JdbcImpl(localDb)), httpClient, 0, "")

    @Test
    fun readsPullRowsFromTheServerStoreThemAndAnswerLocally() = runBlocking {
        CourseBlockDao_JdbcImpl(serverDb).replaceCourseBlocks(listOf("Week 1", "Week 2").mapIndexed { i, title ->
            CourseBlock().apply { cbUid = i + 1L; cbTitle = title; cbClazzUid = 3; cbActive = true; cbIndex = i }
        })
        PersonDao_JdbcImpl(serverDb).insertAsync(PersonEntity().apply { personUid = 7; firstNames = "Ann" })

        val blocks = CourseBlockDao_Repo(localDb, repo, CourseBlockDao_JdbcImpl(localDb), httpClient, 0, "")
        // The reads answer with the server's rows, and the later queries show those rows were also
        // stored in localDb.
        assertEquals(listOf("Week 1", "Week 2"), blocks.findAllCourseBlockByClazzUidAsync(3, false).map { it.cbTitle })
        assertEquals("Ann", persons(repo).findPersonDetailByUid(7)?.firstNames)
        assertEquals(listOf("Week 1", "Week 2"), localDb.column("SELECT cbTitle FROM CourseBlock ORDER BY cbIndex"))
        assertEquals(listOf("Ann"), localDb.column("SELECT firstNames FROM Person"))
    }

    @Test
    fun aCheckAndACountAnswerFromTheRowsTheServersQueryRead() = runBlocking {
        SystemPermissionDao_JdbcImpl(serverDb).insertPermission(SystemPermissionEntity().apply { toPersonUid = 7; permissionsFlag = 4 })
        ClazzDao_JdbcImpl(serverDb).insertAsync(Clazz().apply { clazzUid = 5; clazzName = "Maths" })
        listOf(1L, 2L).forEach { person ->
            ClazzEnrolmentDao_JdbcImpl(serverDb).insertEnrolment(ClazzEnrolment().apply {
                clazzEnrolmentPersonUid = person; clazzEnrolmentClazzUid = 5; clazzEnrolmentRole = 1000; clazzEnrolmentActive = true
            })
        }
        val permissions = SystemPermissionDao_Repo(localDb, repo, SystemPermissionDao_JdbcImpl(localDb), httpClient, 0, "")
        assertTrue(permissions.hasPermission(7, 4))
        // The student count depends on pulled enrolment rows, so first waits for the emission
        // showing 2. The timeout fails the test instead of letting it hang.
        val details = withTimeout(10_000) { courses(repo).getClazzWithDisplayDetails(5, 7).first { it?.numStudents == 2 } }
        assertEquals("Maths", details?.clazzName)
    }

    @Test
    fun aPullStoresOnceSoALocalWriteMadeWhenItShowsIsKept() = runBlocking {
        SiteDao_JdbcImpl(serverDb).insertSite(SiteEntity().apply { siteUid = 77; siteName = "Remote2" })
        val sites = SiteDao_Repo(localDb, repo, SiteDao_DoorWrapper(localDb, SiteDao_JdbcImpl(localDb)), httpClient, 0, "")
        withTimeout(10_000) {
            // When the pulled name first appears, a local update renames the site. The 500 ms
            // delay gives a second pull time to overwrite it; finding Local3 afterwards shows the
            // pull stored its row only once.
            sites.getSiteAsFlow().first { site ->
                (site?.siteName == "Remote2").also { pulled ->
                    if (pulled) sites.updateSite(SiteEntity().apply { siteUid = 77; siteName = "Local3" })
                    if (pulled) delay(500)
                }
            }
        }
        assertEquals(listOf("Local3"), localDb.column("SELECT siteName FROM Site"))
    }

    @Test
    fun aReadAnswersLocallyWhenTheServerIsDown() = runBlocking {
        ClazzDao_JdbcImpl(localDb).insertAsync(Clazz().apply { clazzName = "Local" })
        // The row exists only locally, and with no server the read falls back to it.
        assertEquals(listOf("Local"), courses(downRepo).getCoursesByName(listOf("Local")).map { it.clazzName })
    }

    @Test
    fun aReadWhoseCommentSaysItRethrowsDoes() {
        // Here the failed request is expected to surface as an exception instead of a local
        // answer. runBlocking sits inside assertThrows because that lambda cannot suspend.
        assertThrows<Exception> { runBlocking { persons(downRepo).countByUsername("ann") } }
    }

    @Test
    fun aDirectRouteReturnsTheServersValueWithoutStoringIt() = runBlocking {
        ClazzDao_JdbcImpl(serverDb).insertAsync(Clazz().apply { clazzName = "Remote"; clazzCode = "R1" })
        assertEquals("Remote", courses(repo).findByClazzCode("R1")?.clazzName)
        // The server's value is returned, but the local Clazz table stays empty.
        assertEquals(emptyList<String?>(), localDb.column("SELECT clazzName FROM Clazz"))
    }

    @Test
    fun aPagingSourceFetchesBeforeALoadAndFailsTheLoadWhenTheFetchFails() = runBlocking {
        PersonDao_JdbcImpl(serverDb).insertAsync(PersonEntity().apply { personUid = 7; firstNames = "Ann" })
        val source = { r: DoorDatabaseRepository -> persons(r).findPersonsWithPermissionAsPagingSource(7, 0, emptyList(), 0, 1, "%") }
        val params = PagingSource.LoadParams.Refresh<Int>(null, 10, false)
        // When the fetch fails, load returns LoadResult.Error rather than throwing. With the
        // reachable server, the pulled person appears on the page.
        assertTrue(source(downRepo).load(params) is PagingSource.LoadResult.Error)
        val page = source(repo).load(params) as PagingSource.LoadResult.Page
        assertEquals(listOf("Ann"), page.data.map { it.firstNames })
    }

    @Test
    fun aFlowEmitsLocalRowsAndPullsOnceWhenCollected() = runBlocking {
        ClazzDao_JdbcImpl(serverDb).insertAsync(Clazz().apply { clazzUid = 5; clazzName = "Remote" })
        // The local table starts empty, so the first value is null and the second follows the
        // pull.
        val names = courses(repo).findByUidAsFlow(5).take(2).toList().map { it?.clazzName }
        assertEquals(listOf(null, "Remote"), names)
    }

    @Test
    fun aWriteLandsLocallyAndNotifiesItsTable() = runBlocking {
        val repoDao = courses(repo)
        val uid = repoDao.insertAsync(Clazz().apply { clazzName = "New" })
        assertEquals("New", repoDao.getTitleByUidAsFlow(uid).first())
        val changes = ClazzDao_JdbcImpl(localDb).findByUidAsFlow(uid)
        val seen = mutableListOf<String?>()
        changes.take(2).collect { row ->
            seen += row?.clazzName
            // Updating through the repository DAO must notify the Clazz table, or the plain local
            // flow never emits its second value.
            if (seen.size == 1) repoDao.update(Clazz().apply { clazzUid = uid; clazzName = "Renamed" })
        }
        assertEquals(listOf("New", "Renamed"), seen)
        // The insert and the update stay local; neither reaches the server database.
        assertNull(ClazzDao_JdbcImpl(serverDb).findByUid(uid))
    }
}
