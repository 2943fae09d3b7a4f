/*
 * Checks DAOs for people, sessions, sites, terms, schools and permissions against a fresh SQLite
 * file. Rows go in through wrappers, plain _JdbcImpl classes or insert adapters. They are read
 * back through DAO queries or raw SQL via the column helper. Permission tests build flags from
 * bits and check which bits a query reports as granted. Each test has its own database because
 * JUnit makes a new instance for each test.
 */
package com.mineza.core.db.dao

import com.mineza.core.domain.auth.AccessTokenEntity
import com.mineza.lib.db.entities.CoursePermission
import com.mineza.lib.db.entities.PersonParentJoin
import com.mineza.lib.db.entities.SiteEntity
import com.mineza.lib.db.entities.SiteTerms
import com.mineza.lib.db.entities.UserSession
import com.mineza.model.db.entities.ExternalAppPermission
import com.mineza.model.db.entities.School
import com.mineza.model.db.entities.SchoolMember
import com.mineza.model.db.entity.PersonAuthEntity
import com.mineza.model.db.entity.PersonEntity
import com.mineza.model.db.entities.ErrorReport
import com.mineza.model.db.entities.ScopedGrantEntity
import com.mineza.model.db.entities.SystemPermissionEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PeopleAndPermissionsTest {

    private val db = tempSqliteDatabase()

    @Test
    fun errorReportStoresItsOwnFieldsAndAGivenUid() {
        val adapter = ErrorReportInsertAdapter(db)
        adapter.insert(ErrorReport().apply {
            errUid = 31; severity = 3; timestamp = 1000; versionCode = 12; errorCode = 404; message = "boom"
        })
        // Joining the six columns with '|' compares a whole row in one assertion. The given errUid
        // 31 must be stored as is, not replaced by a generated key.
        assertEquals(listOf("31|3|1000|12|404|boom"), db.column(
            "SELECT errUid || '|' || severity || '|' || timestamp || '|' || versionCode || '|' || errorCode || '|' || message FROM ErrorReport"))
    }

    @Test
    fun scopedGrantWrapperStampsTheChangeTimeAndKeepsTheSequenceNumber() = runBlocking {
        val dao = ScopedGrantDao_DoorWrapper(db, ScopedGrantDao_JdbcImpl(db))
        val before = System.currentTimeMillis()
        val uid = dao.insert(ScopedGrantEntity().apply { pcsn = 5; permissions = 8 })
        // Both columns come back as one string split on the space. single() fails unless exactly
        // one row has the returned uid.
        val (pcsn, lct) = db.column("SELECT sgPcsn || ' ' || sgLct FROM ScopedGrant WHERE sgUid = ?", uid).single()!!.split(" ")
        assertEquals("5", pcsn)
        assertTrue(lct.toLong() >= before)
    }

    @Test
    fun permissionJoinMapsTheRowsThatGiveThePermission() = runBlocking {
        val dao = SystemPermissionDao_DoorWrapper(db, SystemPermissionDao_JdbcImpl(db))
        // Person 4 is set up as parent of minor 9, and person 9 gets flag 6, which is bits 2 and
        // 4.
        PersonParentJoinDao_JdbcImpl(db).upsert(PersonParentJoin().apply { ppjMinorPersonUid = 9; ppjParentPersonUid = 4 })
        dao.insertPermission(SystemPermissionEntity().apply { toPersonUid = 9; permissionsFlag = 6 })

        // With 2 as the second argument, 6 & 2 = 2, so the join is expected to carry both the
        // parent link and the permission row.
        val info = dao.findPermissionJoinLive(9, 2).first()
        assertEquals(4L, info.personParentJoin?.ppjParentPersonUid)
        assertEquals(6L, info.systemPermission?.permissionsFlag)
        // With 1, 6 & 1 = 0, so no permission row is expected to match.
        assertNull(dao.findPermissionJoinLive(9, 1).first().systemPermission)
    }

    @Test
    fun sitesAndTermsAreStoredAndReadBack() = runBlocking {
        val sites = SiteDao_DoorWrapper(db, SiteDao_JdbcImpl(db))
        val site = SiteEntity().apply { siteName = "School"; authSalt = "salt" }
        // insertSite is expected to write the new key back into the entity it was given.
        val siteUid = sites.insertSite(site)
        assertEquals(siteUid, site.siteUid)
        // The update uses a new entity with the same uid, replacing both the name and the salt.
        sites.updateSite(SiteEntity().apply { this.siteUid = siteUid; siteName = "Academy"; authSalt = "pepper" })
        assertEquals("Academy", sites.getSiteAsync()?.siteName)
        assertEquals("pepper", sites.getAuthSalt())

        val terms = SiteTermsDao_DoorWrapper(db, SiteTermsDao_JdbcImpl(db))
        terms.insertSiteTermsList(listOf(
            SiteTerms().apply { sTermsLang = "en"; termsHtml = "Terms"; sTermsActive = true },
            SiteTerms().apply { sTermsLang = "fr"; termsHtml = "Conditions"; sTermsActive = false }))
        // With 1 only the active English terms come back, while 0 returns both languages. French
        // is inactive, so it has no active terms.
        assertEquals(listOf("en"), terms.findSiteTerms(1).map { it.sTermsLang })
        assertEquals(setOf("en", "fr"), terms.findSiteTerms(0).map { it.sTermsLang }.toSet())
        assertNull(terms.findActiveTermsByLang("fr"))
    }

    @Test
    fun newestActiveTermsWinForALanguage() = runBlocking {
        val terms = SiteTermsDao_JdbcImpl(db)
        // The times are inserted out of order (100, 300, 200), so neither the first nor the last
        // row inserted is the newest. Only the row with the highest sTermsLct, 300, should win.
        terms.insertSiteTermsList(listOf(100L, 300L, 200L).map { time ->
            SiteTerms().apply { sTermsLang = "en"; termsHtml = "v$time"; sTermsActive = true; sTermsLct = time }
        })
        assertEquals("v300", terms.findActiveTermsByLang("en")?.termsHtml)
    }

    @Test
    fun peopleAreStoredAndFoundByUsername() = runBlocking {
        val persons = PersonDao_DoorWrapper(db, PersonDao_JdbcImpl(db))
        val annUid = persons.insertAsync(PersonEntity().apply { username = "ann"; firstNames = "Ann"; lastName = "Lee" })
        persons.insert(PersonEntity().apply { username = "bob"; firstNames = "Bob" })
        assertEquals(1, persons.countByUsername("ann"))
        assertEquals(0, persons.countByUsername("carl"))
        // Only the names that already exist come back, so the absent "carl" is dropped.
        assertEquals(listOf("ann"), persons.findExistingUsernames(listOf("ann", "carl")))
        // The returned 1 is the number of rows changed.
        assertEquals(1, persons.updateUsername(annUid, "annie", 5))
        assertEquals("annie", persons.findByUid(annUid)?.username)
        assertEquals("Ann", persons.findPersonDetailAsync(annUid)?.firstNames)
        // An unknown uid gives null rather than an exception.
        assertNull(persons.findByUid(999))

        PersonAuthDao_JdbcImpl(db).insertAccessToken(AccessTokenEntity().apply { token = "t1"; accessTokenPersonUid = annUid })
        // In a fresh database the first PersonAuth row is expected to get key 1.
        assertEquals(1L, PersonAuthDao_JdbcImpl(db).insertAsync(PersonAuthEntity().apply { passwordHash = "h" }))
        assertEquals(listOf(annUid.toString()), db.column("SELECT accessTokenPersonUid FROM AccessToken WHERE token = 't1'"))
    }

    @Test
    fun sessionsCountWhileActive() = runBlocking {
        val sessions = UserSessionDao_DoorWrapper(db, UserSessionDao_JdbcImpl(db))
        val first = sessions.insertUserSession(UserSession().apply { usPersonUid = 3; usStatus = 1 })
        sessions.insertUserSession(UserSession().apply { usPersonUid = 3; usStatus = 1 })
        // Both sessions of person 3 count as active at first. Changing the first session's state
        // leaves one active, yet getAllSessions still returns two, so the state change keeps the
        // row.
        assertEquals(2, sessions.countActiveSessions(3))
        sessions.updateSessionState(first, 2, 1, 1000)
        assertEquals(1, sessions.countActiveSessions(3))
        assertEquals(2, sessions.getAllSessions().size)
    }

    @Test
    fun schoolsAndMembersGetTheirUids() = runBlocking {
        val schools = SchoolDao_DoorWrapper(db, SchoolDao_JdbcImpl(db))
        val northUid = schools.insertAsync(School().apply { schoolName = "North" })
        schools.insert(School().apply { schoolName = "South" })
        val members = SchoolMemberDao_DoorWrapper(db, SchoolMemberDao_JdbcImpl(db))
        val memberUid = members.insertAsync(SchoolMember().apply { schoolUid = northUid; personUid = 3 })
        assertEquals(listOf("North", "South"), db.column("SELECT schoolName FROM School ORDER BY schoolName"))
        // The member row must hold North's generated uid, which shows the key returned by
        // insertAsync matches the stored one.
        assertEquals(listOf(northUid.toString()), db.column("SELECT schoolMemberSchoolUid FROM SchoolMember WHERE schoolMemberUid = ?", memberUid))
    }

    @Test
    fun systemPermissionBitsAreGrantedOrNot() = runBlocking {
        val dao = SystemPermissionDao_DoorWrapper(db, SystemPermissionDao_JdbcImpl(db))
        dao.insertPermission(SystemPermissionEntity().apply { toPersonUid = 5; permissionsFlag = 6 })
        // Flag 6 is 4 + 2. Bit 4 is granted, bit 1 is not, and person 6 has no permission row at
        // all.
        assertTrue(dao.hasPermission(5, 4))
        assertFalse(dao.hasPermission(5, 1))
        assertFalse(dao.hasPermission(6, 4))
        // 6 & 2 = 2 makes the first check true, and 6 & 8 = 0 makes the second false.
        val two = dao.checkTwoPermissions(5, 2, 8)
        assertTrue(two.firstPermission)
        assertFalse(two.secondPermission)
    }

    @Test
    fun coursePermissionsComeFromRoleOrPersonAndNotWhenDeleted() = runBlocking {
        val dao = CoursePermissionDao_JdbcImpl(db)
        db.openConnection().use { it.createStatement().execute(
            "INSERT INTO ClazzEnrolment (clazzEnrolmentPersonUid, clazzEnrolmentClazzUid, clazzEnrolmentRole, clazzEnrolmentActive) VALUES (5, 1, 1000, 1)") }
        dao.upsert(CoursePermission().apply { cpClazzUid = 1; cpToEnrolmentRole = 1000; cpPermissionsFlag = 2 })
        dao.upsert(CoursePermission().apply { cpClazzUid = 1; cpToPersonUid = 6; cpPermissionsFlag = 4 })
        // Person 5 gets bit 2 only through the role. Bit 4 was granted to person 6 alone, so
        // person 5 lacks it.
        assertTrue(dao.personHasPermissionWithClazzAsync2(5, 1, 2))
        assertFalse(dao.personHasPermissionWithClazzAsync2(5, 1, 4))
        assertTrue(dao.personHasPermissionWithClazzAsync2(6, 1, 4))
        // After this call person 6 is expected to lose bit 4, and the course permissions flow is
        // expected to report flag 0.
        dao.updatePermission(6, false, 1)
        assertFalse(dao.personHasPermissionWithClazzAsync2(6, 1, 4))
        assertEquals(0L, ClazzDao_JdbcImpl(db).getClazzPermissionsFlow(1, 6).first().permissionsFlag)
    }

    @Test
    fun externalAppPermissionIsStored() {
        ExternalAppPermissionInsertAdapter(db).insert(ExternalAppPermission().apply { eapPersonUid = 4; eapPackageId = "app" })
        ExternalAppPermissionInsertAdapter(db).insert(ExternalAppPermission().apply { eapPersonUid = 5; eapPackageId = "other" })
        // Ordering by eapUid returns the rows in insertion order, even though each row used its
        // own adapter instance.
        assertEquals(listOf("app", "other"), db.column("SELECT eapPackageId FROM ExternalAppPermission ORDER BY eapUid"))
    }
}
