/*
 * Writes ContainerEntryFile rows over JDBC through one InsertAdapter: getInsertSql picks the
 * statement text by the adapter's dbType() value, bind fills the seven parameters from the entity,
 * and insert and insertAsync pass the entity to the adapter and return the Long it gives back.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.db.Database
import com.mineza.lib.db.entities.ContainerEntryFile
import java.sql.PreparedStatement

class ContainerEntryFileDao_JdbcImpl (private val database: Database): ContainerEntryFileDao() {


    private val insertAdapter = object: InsertAdapter<ContainerEntryFile>(database) {
        // Type 2 gets the sequence fallback and a RETURNING cefUid suffix only when useReplace is
        // true, type 1 gets plain placeholders, and any other type throws.
        override fun getInsertSql(useReplace: Boolean): String = when(dbType()) {
            // PostgreSQL: a null uid is filled from the table's sequence
            2 ->
            "INSERT INTO ContainerEntryFile (cefUid, cefMd5, cefPath, ceTotalSize, ceCompressedSize, compression, lastModified) " +
                    "VALUES(COALESCE(?,nextval('ContainerEntryFile_cefUid_seq')), ?, ?, ?, ?, ?, ?)" +
                    if(useReplace) " RETURNING cefUid" else ""
            1 ->
            "INSERT INTO ContainerEntryFile (cefUid, cefMd5, cefPath, ceTotalSize, ceCompressedSize, compression, lastModified) " +
                    "VALUES(?, ?, ?, ?, ?, ?, ?)"
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        override fun bind(stmt: PreparedStatement, entity: ContainerEntryFile) {
            // A uid of 0 is sent as SQL NULL, so on type 2 COALESCE takes nextval, while a cefUid
            // of 42 is bound as 42 and kept.
            if(entity.cefUid == 0L) {
                stmt.setObject(1, null)
            }else {
                stmt.setLong(1, entity.cefUid)
            }
            stmt.setString(2, entity.cefMd5)
            stmt.setString(3, entity.cefPath)
            stmt.setLong(4, entity.ceTotalSize)
            stmt.setLong(5, entity.ceCompressedSize)
            stmt.setInt(6, entity.compression)
            stmt.setLong(7, entity.lastModified)
        }
    }

    override suspend fun insertAsync(entity: ContainerEntryFile): Long {
        return insertAdapter.insertAsyncAndGiveId(entity)
    }

    override fun insert(entity: ContainerEntryFile): Long {
        return insertAdapter.insertAndGiveId(entity)
    }

}
