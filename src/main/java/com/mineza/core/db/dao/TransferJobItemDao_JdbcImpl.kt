/*
 * Stores and queries TransferJobItem rows over JDBC, updating progress and status and deciding
 * when an item's entity is written to OutgoingReplication. Inserts share one adapter whose SQL
 * depends on the database type and whose bind fills fourteen parameters by position. The other
 * methods each prepare their own SQL through DatabaseHelper.prepareAndUseStatement. Status 21
 * divides the rows: the active list uses < 21, while the pending count, the bulk update and the
 * replication check use != 21, so statuses above 21 fall on different sides in different methods.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.database.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.lib.db.entities.TransferJobItem
import java.sql.PreparedStatement

@Suppress("UNCHECKED_CAST", "LocalVariableName")
class TransferJobItemDao_JdbcImpl(private val _db: Database) : TransferJobItemDao() {
  /**
   * Builds the item INSERT. Its fourteen columns must stay in the same order as the indices in
   * bind, and both SQL variants must change together when a column is added.
   */
  private val _insertAdapterTransferJobItem: InsertAdapter<TransferJobItem> = object :
      InsertAdapter<TransferJobItem>(_db) {
    // Type 2 takes the next value of TransferJobItem_tjiUid_seq when the first parameter is NULL,
    // and adds RETURNING tjiUid only when a key is requested. Type 1 inserts the values as bound,
    // and any other type throws.
    override fun getInsertSql(returnGeneratedKey: Boolean): String = when(dbType()) {
        1-> {
        		"""
        		INSERT INTO TransferJobItem (tjiUid, tjiTjUid, tjTotalSize, tjTransferred, tjAttemptCount, tjiSrc, tjiDest, tjiType, tjiStatus, tjiTableId, tjiEntityUid, tjiEntityEtag, tjiLockIdToRelease, tjiPartialTmpFile) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        		""".trimIndent()
        		}
        2-> {
        		"""
        		INSERT INTO TransferJobItem (tjiUid, tjiTjUid, tjTotalSize, tjTransferred, tjAttemptCount, tjiSrc, tjiDest, tjiType, tjiStatus, tjiTableId, tjiEntityUid, tjiEntityEtag, tjiLockIdToRelease, tjiPartialTmpFile) VALUES(COALESCE(?,nextval('TransferJobItem_tjiUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)${if(returnGeneratedKey) { " RETURNING tjiUid" } else { "" }}
        		""".trimIndent()
        		}
        else -> throw IllegalArgumentException("Unsupported db type")
    }

    override fun bind(_stmt: PreparedStatement, _obj: TransferJobItem) {
        // A zero uid is bound as NULL so that the database generates the key
        if(_obj.tjiUid == 0) {
            _stmt.setObject(1, null)
        }else {
            _stmt.setInt(1, _obj.tjiUid)
        }
        _stmt.setInt(2, _obj.tjiTjUid)
        _stmt.setLong(3, _obj.tjTotalSize)
        _stmt.setLong(4, _obj.tjTransferred)
        _stmt.setInt(5, _obj.tjAttemptCount)
        _stmt.setString(6, _obj.tjiSrc)
        _stmt.setString(7, _obj.tjiDest)
        _stmt.setInt(8, _obj.tjiType)
        _stmt.setInt(9, _obj.tjiStatus)
        _stmt.setInt(10, _obj.tjiTableId)
        _stmt.setLong(11, _obj.tjiEntityUid)
        _stmt.setLong(12, _obj.tjiEntityEtag)
        _stmt.setLong(13, _obj.tjiLockIdToRelease)
        _stmt.setString(14, _obj.tjiPartialTmpFile)
    }
  }

  /**
   * Returns nothing, so a caller that needs the generated keys has to insert items one at a time
   * through insertItem.
   */
  override suspend fun insertItemList(list: List<TransferJobItem>) {
    _insertAdapterTransferJobItem.insertListAsync(list)
  }

  override suspend fun insertItem(item: TransferJobItem): Long {
    return _insertAdapterTransferJobItem.insertAndReturnIdAsync(item)
  }

  override suspend fun findItemsByJobUid(tjUid: Int): List<TransferJobItem> {
    // Returns every item of the job whatever its status, or an empty list when there are none.
    // With no ORDER BY, the order is whatever the database yields.
    val _sql = """
        SELECT TransferJobItem.*
          FROM TransferJobItem
         WHERE TransferJobItem.tjiTjUid = ?
    """
    val _stmtConfig = RawQuery(_sql, false, 0, 0, null, true, 30)
    val _result = DatabaseHelper.prepareAndUseStatement(_db, _stmtConfig) { _stmt ->
        _stmt.setInt(1, tjUid)
        _stmt.executeQuery().use { _resultSet ->
            val _list = mutableListOf<TransferJobItem>()
            while(_resultSet.next()) {
                _list += TransferJobItem().apply {
                    tjiUid = _resultSet.getInt("tjiUid")
                    tjiTjUid = _resultSet.getInt("tjiTjUid")
                    tjTotalSize = _resultSet.getLong("tjTotalSize")
                    tjTransferred = _resultSet.getLong("tjTransferred")
                    tjAttemptCount = _resultSet.getInt("tjAttemptCount")
                    tjiSrc = _resultSet.getString("tjiSrc")
                    tjiDest = _resultSet.getString("tjiDest")
                    tjiType = _resultSet.getInt("tjiType")
                    tjiStatus = _resultSet.getInt("tjiStatus")
                    tjiTableId = _resultSet.getInt("tjiTableId")
                    tjiEntityUid = _resultSet.getLong("tjiEntityUid")
                    tjiEntityEtag = _resultSet.getLong("tjiEntityEtag")
                    tjiLockIdToRelease = _resultSet.getLong("tjiLockIdToRelease")
                    tjiPartialTmpFile = _resultSet.getString("tjiPartialTmpFile")
                }
            }
            _list
        }
    }
    return _result
  }

  override suspend fun findActiveItemsByJobUid(tjUid: Int): List<TransferJobItem> {
    // Uses the same mapping as findItemsByJobUid but keeps only statuses below 21. Items at 3, 21
    // and 25 return just the one at 3, while countPendingItems would count two.
    val _sql = """
        SELECT TransferJobItem.*
          FROM TransferJobItem
         WHERE TransferJobItem.tjiTjUid = ?
           AND TransferJobItem.tjiStatus < 21
    """
    val _stmtConfig = RawQuery(_sql, false, 0, 0, null, true, 30)
    val _result = DatabaseHelper.prepareAndUseStatement(_db, _stmtConfig) { _stmt ->
        _stmt.setInt(1, tjUid)
        _stmt.executeQuery().use { _resultSet ->
            val _list = mutableListOf<TransferJobItem>()
            while(_resultSet.next()) {
                _list += TransferJobItem().apply {
                    tjiUid = _resultSet.getInt("tjiUid")
                    tjiTjUid = _resultSet.getInt("tjiTjUid")
                    tjTotalSize = _resultSet.getLong("tjTotalSize")
                    tjTransferred = _resultSet.getLong("tjTransferred")
                    tjAttemptCount = _resultSet.getInt("tjAttemptCount")
                    tjiSrc = _resultSet.getString("tjiSrc")
                    tjiDest = _resultSet.getString("tjiDest")
                    tjiType = _resultSet.getInt("tjiType")
                    tjiStatus = _resultSet.getInt("tjiStatus")
                    tjiTableId = _resultSet.getInt("tjiTableId")
                    tjiEntityUid = _resultSet.getLong("tjiEntityUid")
                    tjiEntityEtag = _resultSet.getLong("tjiEntityEtag")
                    tjiLockIdToRelease = _resultSet.getLong("tjiLockIdToRelease")
                    tjiPartialTmpFile = _resultSet.getString("tjiPartialTmpFile")
                }
            }
            _list
        }
    }
    return _result
  }

  override suspend fun updateItemTransferred(uid: Int, bytesTransferred: Long) {
    // Overwrites the progress with an absolute byte count rather than adding to it: writing 500
    // and then 800 leaves 800. A missing uid changes nothing.
    val _sql = """
        UPDATE TransferJobItem
           SET tjTransferred = ?
         WHERE tjiUid = ?
    """
    val _stmtConfig = RawQuery(_sql, false, 0, 0, null, false, 30)
    DatabaseHelper.prepareAndUseStatement(_db, _stmtConfig) { _stmt ->
        _stmt.setLong(1, bytesTransferred)
        _stmt.setInt(2, uid)
        _stmt.executeUpdate()
    }
  }

  override suspend fun updateItemStatus(uid: Int, status: Int) {
    // The row count is discarded, so an unknown uid is silently ignored.
    val _sql = """
        UPDATE TransferJobItem
           SET tjiStatus = ?
         WHERE tjiUid = ?  
    """
    val _stmtConfig = RawQuery(_sql, false, 0, 0, null, false, 30)
    DatabaseHelper.prepareAndUseStatement(_db, _stmtConfig) { _stmt ->
        _stmt.setInt(1, status)
        _stmt.setInt(2, uid)
        _stmt.executeUpdate()
    }
  }

  override suspend fun insertOutgoingReplication(destNodeId: Long, jobItemUid: Int) {
    // Inserts one OutgoingReplication row for each item row with this uid, under three conditions:
    // the item has a nonzero tjiTableId, it is at status 21, and no item in any job with the same
    // table, entity and etag is at another status. The item itself is at 21, so it never blocks
    // itself. Example: two jobs carry the same entity and etag. When the first reaches 21 and
    // calls this, the other at status 5 blocks the insert; the second job's call inserts once it
    // too reaches 21. orPk2 is always 0.
    val _sql = """
        INSERT INTO OutgoingReplication(destNodeId, orTableId, orPk1, orPk2)
        SELECT ? AS destNodeId, 
              TransferJobItem.tjiTableId AS orTableId,
              TransferJobItem.tjiEntityUid AS orPk1,
              0 AS orPk2
        FROM TransferJobItem
       WHERE TransferJobItem.tjiUid = ?
         AND TransferJobItem.tjiTableId != 0
         AND TransferJobItem.tjiStatus = 21
         AND NOT EXISTS(
             SELECT OtherJob.tjiUid
               FROM TransferJobItem OtherJob
              WHERE OtherJob.tjiTableId = TransferJobItem.tjiTableId
                AND OtherJob.tjiEntityUid = TransferJobItem.tjiEntityUid
                AND OtherJob.tjiEntityEtag = TransferJobItem.tjiEntityEtag
                AND OtherJob.tjiStatus != 21)
    """
    val _stmtConfig = RawQuery(_sql, false, 0, 0, null, false, 30)
    DatabaseHelper.prepareAndUseStatement(_db, _stmtConfig) { _stmt ->
        _stmt.setLong(1, destNodeId)
        _stmt.setInt(2, jobItemUid)
        _stmt.executeUpdate()
    }
  }

  override suspend fun updateStatusForJob(tjUid: Int, status: Int) {
    // Items already at 21 keep their status. With items at 21, 4 and 30, setting 10 leaves 21, 10
    // and 10.
    val _sql = """
        UPDATE TransferJobItem
           SET tjiStatus = ?
         WHERE tjiTjUid = ?
           AND tjiStatus != 21 
    """
    val _stmtConfig = RawQuery(_sql, false, 0, 0, null, false, 30)
    DatabaseHelper.prepareAndUseStatement(_db, _stmtConfig) { _stmt ->
        _stmt.setInt(1, status)
        _stmt.setInt(2, tjUid)
        _stmt.executeUpdate()
    }
  }

  override suspend fun countPendingItems(tjUid: Int): Int {
    // COUNT(*) always returns one row, so 0 is only the fallback. Because the test is != 21,
    // statuses above 21 still count here.
    val _sql = """
       SELECT COUNT(*)
         FROM TransferJobItem
        WHERE TransferJobItem.tjiTjUid = ?
          AND TransferjobItem.tjiStatus != 21
    """
    val _stmtConfig = RawQuery(_sql, false, 0, 0, null, true, 30)
    val _result = DatabaseHelper.prepareAndUseStatement(_db, _stmtConfig) { _stmt ->
        _stmt.setInt(1, tjUid)
        _stmt.executeQuery().use { _resultSet ->
            if(_resultSet.next()) _resultSet.getInt(1) else 0
        }
    }
    return _result
  }
}
