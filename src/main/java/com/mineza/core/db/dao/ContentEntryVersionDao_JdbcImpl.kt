/*
 * Reads and writes ContentEntryVersion rows over JDBC. insertEntry writes through one adapter, and
 * findByUid and findLatestVersionUidByContentEntryUidEntity each read a single row.
 * updateTransferJobItemStatus writes to the TransferJobItem table, not to versions.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.db.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.ext.mapRows
import com.mineza.lib.db.entities.ContentEntryVersion
import java.sql.PreparedStatement

/**
 * JDBC implementation of ContentEntryVersionDao. An entry's newest version is its row with the
 * latest cevLct.
 */
class ContentEntryVersionDao_JdbcImpl(val db: Database) : ContentEntryVersionDao() {

    private val _insertAdapterContentEntryVersion_ = object : InsertAdapter<ContentEntryVersion>(db) {
        override fun getInsertSql(returnsId: Boolean): String = when(dbType()) {
            1 -> "INSERT INTO ContentEntryVersion (cevUid, cevContentEntryUid, cevUrl, cevLct) VALUES(?, ?, ?, ?)"
            2 -> "INSERT INTO ContentEntryVersion (cevUid, cevContentEntryUid, cevUrl, cevLct) VALUES(COALESCE(?,nextval('ContentEntryVersion_cevUid_seq')), ?, ?, ?)" +
                    if(returnsId) " RETURNING cevUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        override fun bind(stmt: PreparedStatement, entity: ContentEntryVersion) {
            // A cevUid of 0 is bound as null so that type 2 draws one from the sequence.
            if(entity.cevUid == 0L) {
                stmt.setObject(1, null)
            } else {
                stmt.setLong(1, entity.cevUid)
            }
            stmt.setLong(2, entity.cevContentEntryUid)
            stmt.setString(3, entity.cevUrl)
            stmt.setLong(4, entity.cevLct)
        }
    }

    override suspend fun findByUid(uid: Long): ContentEntryVersion? =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("SELECT * FROM ContentEntryVersion WHERE cevUid = ?", readOnly = true)) { _stmt ->
            _stmt.setLong(1, uid)
            _stmt.executeQuery().use { it.mapRows(ContentEntryVersion::class).firstOrNull() }
        }

    /**
     * Returns the id the adapter reports for the new version.
     */
    override suspend fun insertEntry(entry: ContentEntryVersion): Long = _insertAdapterContentEntryVersion_.insertAsync(entry)

    /**
     * Returns the whole newest row, not only its uid, or null when the entry has no version. For
     * example, rows at cevLct 100 and 250 give the one at 250. When rows tie on cevLct, the
     * database picks one.
     */
    override suspend fun findLatestVersionUidByContentEntryUidEntity(contentEntryUid: Long): ContentEntryVersion? =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        SELECT *
          FROM ContentEntryVersion
         WHERE cevContentEntryUid = ?
      ORDER BY cevLct DESC
         LIMIT 1""", readOnly = true)) { _stmt ->
            _stmt.setLong(1, contentEntryUid)
            _stmt.executeQuery().use { it.mapRows(ContentEntryVersion::class).firstOrNull() }
        }

    /** Sets the status of every item of the transfer job jobUid. */
    override suspend fun updateTransferJobItemStatus(jobUid: Long, status: Int) {
        // Changes nothing when the job has no items, and the updated row count from executeUpdate
        // is discarded.
        DatabaseHelper.prepareAndUseStatement(db, RawQuery(
            "UPDATE TransferJobItem SET tjiStatus = ? WHERE tjiTjUid = ?", readOnly = false)) { _stmt ->
            _stmt.setInt(1, status)
            _stmt.setLong(2, jobUid)
            _stmt.executeUpdate()
        }
    }
}
