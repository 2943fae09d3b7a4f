/*
 * Inserts ScrapeQueueItem rows over JDBC through one InsertAdapter. Its bind fills fifteen
 * placeholders in the same column order as the SQL that getInsertSql builds for the current
 * dbType. insert and insertAsync both hand the entity to that adapter and return its Long result.
 * A zero sqiUid is bound as SQL NULL, so on PostgreSQL the key comes from the table's sequence.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.database.Database
import com.mineza.model.db.entities.ScrapeQueueItemEntity
import java.sql.PreparedStatement

class ScrapeQueueItemDao_JdbcImpl(private val db: Database): ScrapeQueueItemDao() {

    /**
     * The only insert path for this dao. Both the blocking and the suspending insert go through
     * this adapter, so binding and SQL stay defined in one place.
     */
    private val _insertAdapterScrapeQueueItem_: InsertAdapter<ScrapeQueueItemEntity> = object: InsertAdapter<ScrapeQueueItemEntity>(db) {
        override fun bind(stmt: PreparedStatement, entity: ScrapeQueueItemEntity) {
            // Zero means no key has been set yet. NULL lets COALESCE in the PostgreSQL SQL fall
            // back to nextval. For example, sqiUid 0 gets the next sequence value, while sqiUid 42
            // is written as 42.
            if(entity.sqiUid == 0) {
                stmt.setObject(1, null)
            }else {
                stmt.setInt(1, entity.sqiUid)
            }
            // Parameters 2 to 15 must follow the column list in getInsertSql exactly, so a new
            // column needs a change in both places.
            stmt.setLong(2, entity.sqiContentEntryParentUid)
            stmt.setLong(3, entity.sqiContentEntryUid)
            stmt.setString(4, entity.destDir)
            stmt.setString(5, entity.scrapeUrl)
            stmt.setInt(6, entity.status)
            stmt.setInt(7, entity.runId)
            stmt.setInt(8, entity.itemType)
            stmt.setInt(9, entity.errorCode)
            stmt.setString(10, entity.contentType)
            stmt.setLong(11, entity.timeAdded)
            stmt.setLong(12, entity.timeStarted)
            stmt.setLong(13, entity.timeFinished)
            stmt.setInt(14, entity.priority)
            stmt.setBoolean(15, entity.overrideEntry)
        }

        // RETURNING sqiUid is appended only in the PostgreSQL branch when returnsId is true, and
        // the SQLite branch ignores the flag. Any dbType other than 1 or 2 throws
        // IllegalArgumentException as soon as SQL is requested.
        override fun getInsertSql(returnsId: Boolean): String {
            when (dbType) {
                // PostgreSQL
                2 -> return "INSERT INTO ScrapeQueueItem (sqiUid, sqiContentEntryParentUid, sqiContentEntryUid, destDir, scrapeUrl, status, runId, itemType, errorCode, contentType, timeAdded, timeStarted, timeFinished, priority, overrideEntry) VALUES(COALESCE(?,nextval('ScrapeQueueItem_sqiUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" + if(returnsId) " RETURNING sqiUid" else ""
                // SQLite
                1 -> return "INSERT INTO ScrapeQueueItem (sqiUid, sqiContentEntryParentUid, sqiContentEntryUid, destDir, scrapeUrl, status, runId, itemType, errorCode, contentType, timeAdded, timeStarted, timeFinished, priority, overrideEntry) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                else -> throw IllegalArgumentException("Unsupported db type")
            }
        }

    }

    override fun insert(entity: ScrapeQueueItemEntity): Long {
        return _insertAdapterScrapeQueueItem_.insert(entity)
    }

    override suspend fun insertAsync(entity: ScrapeQueueItemEntity): Long {
        return _insertAdapterScrapeQueueItem_.insertAsync(entity)
    }

}
