/*
 * Inserts ContainerImportJob rows over JDBC: an anonymous InsertAdapter supplies the
 * fourteen-column INSERT text for the current dbType() and binds each entity field to its
 * placeholder, and insert and insertAsync pass the entity to that adapter and return the Long it
 * yields.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.db.Database
import com.mineza.lib.db.entities.ContainerImportJob
import java.sql.PreparedStatement

class ContainerImportJobDao_JdbcImpl (private val database: Database): ContainerImportJobDao() {


    private val insertAdapter = object: InsertAdapter<ContainerImportJob>(database) {
        // Both accepted types list the same fourteen columns, but type 2 wraps the first
        // placeholder in COALESCE with the table's sequence and appends RETURNING cijUid only when
        // useReplace is true, while any type other than 1 or 2 throws IllegalArgumentException.
        override fun getInsertSql(useReplace: Boolean): String = when(dbType()) {
            // PostgreSQL: a null uid is filled from the table's sequence
            2 ->
            "INSERT INTO ContainerImportJob (cijUid, cijContainerUid, cijUri, cijImportMode, cijContainerBaseDir, cijContentEntryUid, cijMimeType, cijSessionId, cijJobStatus, cijBytesSoFar, cijImportCompleted, cijContentLength, cijContainerEntryFileUids, cijConversionParams) " +
                    "VALUES(COALESCE(?,nextval('ContainerImportJob_cijUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" +
                    if(useReplace) " RETURNING cijUid" else ""
            1 ->
            "INSERT INTO ContainerImportJob (cijUid, cijContainerUid, cijUri, cijImportMode, cijContainerBaseDir, cijContentEntryUid, cijMimeType, cijSessionId, cijJobStatus, cijBytesSoFar, cijImportCompleted, cijContentLength, cijContainerEntryFileUids, cijConversionParams) " +
                    "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        override fun bind(stmt: PreparedStatement, entity: ContainerImportJob) {
            // Zero means no uid yet, so it is bound as NULL and type 2 draws the next sequence
            // value, while a nonzero uid such as 7 is written as given.
            if(entity.cijUid == 0L) {
                stmt.setObject(1, null)
            }else {
                stmt.setLong(1, entity.cijUid)
            }
            // Indexes 2 to 14 follow the column list in getInsertSql exactly. Reordering either side
            // writes values into the wrong columns.
            stmt.setLong(2, entity.cijContainerUid)
            stmt.setString(3, entity.cijUri)
            stmt.setInt(4, entity.cijImportMode)
            stmt.setString(5, entity.cijContainerBaseDir)
            stmt.setLong(6, entity.cijContentEntryUid)
            stmt.setString(7, entity.cijMimeType)
            stmt.setString(8, entity.cijSessionId)
            stmt.setInt(9, entity.cijJobStatus)
            stmt.setLong(10, entity.cijBytesSoFar)
            // cijImportCompleted is the one Boolean parameter, and the rest are Long, Int or
            // String.
            stmt.setBoolean(11, entity.cijImportCompleted)
            stmt.setLong(12, entity.cijContentLength)
            stmt.setString(13, entity.cijContainerEntryFileUids)
            stmt.setString(14, entity.cijConversionParams)
        }
    }

    override suspend fun insertAsync(entity: ContainerImportJob): Long {
        return insertAdapter.insertAsyncAndGiveId(entity)
    }

    override fun insert(entity: ContainerImportJob): Long {
        return insertAdapter.insertAndGiveId(entity)
    }

}
