package com.mineza.core.db.dao

import com.mineza.lib.db.entities.PersonParentJoin
import com.mineza.model.db.entities.ErrorReport
import com.mineza.model.db.entities.ScopedGrantEntity
import com.mineza.model.db.entities.SystemPermissionEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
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
        assertEquals(listOf("31|3|1000|12|404|boom"), db.column(
            "SELECT errUid || '|' || severity || '|' || timestamp || '|' || versionCode || '|' || errorCode || '|' || message FROM ErrorReport"))
    }

    @Test
    fun scopedGrantWrapperStampsTheChangeTimeAndKeepsTheSequenceNumber() = runBlocking {
        val dao = ScopedGrantDao_DoorWrapper(db, ScopedGrantDao_JdbcImpl(db))
        val before = System.currentTimeMillis()
        val uid = dao.insert(ScopedGrantEntity().apply { pcsn = 5; permissions = 8 })
        val (pcsn, lct) = db.column("SELECT sgPcsn || ' ' || sgLct FROM ScopedGrant WHERE sgUid = ?", uid).single()!!.split(" ")
        assertEquals("5", pcsn)
        assertTrue(lct.toLong() >= before)
    }

    @Test
    fun permissionJoinMapsTheRowsThatGiveThePermission() = runBlocking {
        val dao = SystemPermissionDao_DoorWrapper(db, SystemPermissionDao_JdbcImpl(db))
        PersonParentJoinDao_JdbcImpl(db).upsert(PersonParentJoin().apply { ppjMinorPersonUid = 9; ppjParentPersonUid = 4 })
        dao.insertPermission(SystemPermissionEntity().apply { toPersonUid = 9; permissionsFlag = 6 })

        val info = dao.findPermissionJoinLive(9, 2).first()
        assertEquals(4L, info.personParentJoin?.ppjParentPersonUid)
        assertEquals(6L, info.systemPermission?.permissionsFlag)
        assertNull(dao.findPermissionJoinLive(9, 1).first().systemPermission)
    }
}
