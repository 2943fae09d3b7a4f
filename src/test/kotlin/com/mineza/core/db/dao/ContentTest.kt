package com.mineza.core.db.dao

import com.mineza.lib.db.entities.TransferJob
import com.mineza.lib.db.entities.TransferJobItem
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ContentTest {

    private val db = tempSqliteDatabase()

    @Test
    fun transferJobItemsFlowTakesAsManyAsTheLimitAsks() = runBlocking {
        val jobUid = TransferJobDao_JdbcImpl(db).insertTransferJob(TransferJob().apply { tjName = "Download" })
        TransferJobItemDao_JdbcImpl(db).insertItemList((1L..3L).map { version ->
            TransferJobItem().apply { tjiTjUid = jobUid.toInt(); tjiEntityUid = version }
        })
        db.openConnection().use { con ->
            (1..3).forEach { con.createStatement().execute("INSERT INTO ContentEntryVersion (cevUid) VALUES ($it)") }
        }
        assertEquals(2, TransferJobDao_JdbcImpl(db).findTransferJobItemsAsFlow(jobUid, 2).first().size)
    }
}
