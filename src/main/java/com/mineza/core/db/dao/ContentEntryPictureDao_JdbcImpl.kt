/*
 * JDBC implementation of ContentEntryPictureDao. Both insert methods hand the entity to a single
 * InsertAdapter. The adapter supplies SQL chosen by databaseType() and binds the entity's eight
 * fields to the statement's placeholders.
 */
package com.mineza.core.db.dao

import com.mineza.data.db.entities.ContentEntryPicture
import com.mineza.door.InsertAdapter
import com.mineza.door.db.Database
import java.sql.PreparedStatement

class ContentEntryPictureDao_JdbcImpl(private val database: Database): ContentEntryPictureDao() {

    /**
     * Built once per DAO instance. getInsertSql and bind must keep the same column order, because
     * bind sets parameters 1 to 8 by position.
     */
    private val insertAdapter = object : InsertAdapter<ContentEntryPicture>(database) {

        // Database type 2 takes the primary key from a PostgreSQL sequence
        override fun getInsertSql(returnsId: Boolean): String {
            // Any databaseType() other than 1 or 2 throws IllegalArgumentException, so every
            // insert fails on other database types.
            return when(databaseType()) {
                1 ->
                    "INSERT INTO ContentEntryPicture (cepUid, cepContentEntryUid, cepUri, cepMd5, cepFileSize, cepTimestamp, cepMimeType, cepActive) VALUES(?, ?, ?, ?, ?, ?, ?, ?)"
                // A null first parameter makes COALESCE fall through to nextval. When returnsId is
                // true, the statement also ends with RETURNING cepUid.
                2 ->
                    "INSERT INTO ContentEntryPicture (cepUid, cepContentEntryUid, cepUri, cepMd5, cepFileSize, cepTimestamp, cepMimeType, cepActive) VALUES(COALESCE(?,nextval('ContentEntryPicture_cepUid_seq')), ?, ?, ?, ?, ?, ?, ?)${if(returnsId) " RETURNING cepUid" else ""}"
                else -> throw IllegalArgumentException("Unsupported db type")
            }
        }

        override fun bind(stmt: PreparedStatement, entity: ContentEntryPicture) {
            // A cepUid of 0 is bound as SQL NULL, which lets the type 2 SQL take the key from the
            // sequence. Any nonzero uid is bound as given.
            if(entity.cepUid == 0L) {
                stmt.setObject(1, null)
            }else {
                stmt.setLong(1, entity.cepUid)
            }
            
             stmt.setLong(2, entity.cepContentEntryUid)
             
            stmt.setString(3, entity.cepUri)
            
            stmt.setString(4, entity.cepMd5)
            
             stmt.setInt(5, entity.cepFileSize)
             
             stmt.setLong(6, entity.cepTimestamp)
             
            stmt.setString(7, entity.cepMimeType)
            
            stmt.setBoolean(8, entity.cepActive)
            
        }
    }

    override suspend fun insertAsync(entity: ContentEntryPicture): Long {
        return insertAdapter.insertAsync(entity)
    }

    override fun insert(entity: ContentEntryPicture): Long {
        return insertAdapter.insert(entity)
    }

}
