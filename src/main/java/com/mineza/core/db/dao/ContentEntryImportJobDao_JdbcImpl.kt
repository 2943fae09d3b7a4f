/*
 * Stores and loads ContentEntryImportJob rows. upsert writes through a single adapter that inserts
 * new jobs or overwrites existing ones by cejUid, and findByUid reads one back.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.db.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.ext.mapRows
import com.mineza.models.db.entities.ContentEntryImportJob
import java.sql.PreparedStatement

/**
 * JDBC implementation of ContentEntryImportJobDao.
 */
class ContentEntryImportJobDao_JdbcImpl(val db: Database) : ContentEntryImportJobDao() {

    private val _insertAdapterContentEntryImportJob_upsert = object : InsertAdapter<ContentEntryImportJob>(db) {
        override fun getInsertSql(returnsId: Boolean): String = when(dbType()) {
            // Type 1's INSERT OR REPLACE swaps in the whole row on a cejUid clash. Type 2 updates
            // all four non-key columns and adds RETURNING cejUid only when returnsId is set.
            1 -> "INSERT OR REPLACE INTO ContentEntryImportJob (cejUid, cejContentEntryUid, cejUri, cejStatus, cejLct) VALUES(?, ?, ?, ?, ?)"
            2 -> "INSERT INTO ContentEntryImportJob (cejUid, cejContentEntryUid, cejUri, cejStatus, cejLct) VALUES(COALESCE(?,nextval('ContentEntryImportJob_cejUid_seq')), ?, ?, ?, ?) ON CONFLICT (cejUid) DO UPDATE SET cejContentEntryUid = excluded.cejContentEntryUid, cejUri = excluded.cejUri, cejStatus = excluded.cejStatus, cejLct = excluded.cejLct" +
                    if(returnsId) " RETURNING cejUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        override fun bind(stmt: PreparedStatement, entity: ContentEntryImportJob) {
            // A cejUid of 0 is bound as null, so type 2 gets a fresh uid from the sequence. A
            // non-zero uid targets that job for overwrite.
            if(entity.cejUid == 0L) {
                stmt.setObject(1, null)
            } else {
                stmt.setLong(1, entity.cejUid)
            }
            stmt.setLong(2, entity.cejContentEntryUid)
            stmt.setString(3, entity.cejUri)
            stmt.setInt(4, entity.cejStatus)
            stmt.setLong(5, entity.cejLct)
        }
    }

    /**
     * Returns the id the adapter reports for the written row.
     */
    override suspend fun upsert(importJob: ContentEntryImportJob): Long =
        _insertAdapterContentEntryImportJob_upsert.insertAsync(importJob)

    /** Throws NoSuchElementException when no job has the uid. */
    override suspend fun findByUid(uid: Long): ContentEntryImportJob =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("SELECT * FROM ContentEntryImportJob WHERE cejUid = ?", readOnly = true)) { _stmt ->
            _stmt.setLong(1, uid)
            _stmt.executeQuery().use { it.mapRows(ContentEntryImportJob::class).first() }
        }
}
