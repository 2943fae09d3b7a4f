/*
 * Reads and writes TransferJob rows over JDBC, with queries that also reach into TransferJobItem
 * and ContentEntryVersion. Inserts go through one adapter whose SQL depends on the database type
 * and whose bind fills parameters by position. Each other method writes its own SQL, runs it
 * through DatabaseHelper.prepareAndUseStatement, binds arguments by index and maps the result
 * inline. Scalar queries fall back to 0, the lookup falls back to null, and updates discard their
 * row counts.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.database.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.ext.mapRows
import com.mineza.door.flow.LiveDataQuery
import com.mineza.lib.db.entities.ContentEntryVersion
import com.mineza.lib.db.entities.TransferJob
import java.sql.PreparedStatement
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName")
class TransferJobDao_JdbcImpl(val _db: Database) : TransferJobDao() {
  /**
   * Builds the INSERT for one TransferJob. The ten placeholders are filled by bind below in the
   * same column order, so a new column must be added to both SQL variants and to bind with
   * matching indices.
   */
  private val _insertAdapterTransferJob: InsertAdapter<TransferJob> = object :
      InsertAdapter<TransferJob>(_db) {
    // Type 1 inserts the ten values as bound. Type 2 wraps the first placeholder in COALESCE with
    // nextval('TransferJob_tjUid_seq'), so a NULL uid takes the next sequence value, and it
    // appends RETURNING tjUid only when a generated key is requested. Any other type throws
    // IllegalArgumentException.
    override fun getInsertSql(returnGeneratedKey: Boolean): String = when(dbType()) {
        1-> {
        		"""
        		INSERT INTO TransferJob (tjUid, tjType, tjStatus, tjName, tjUuid, tjTableId, tjEntityUid, tjTimeCreated, tjCreationType, tjOiUid) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        		""".trimIndent()
        		}
        2-> {
        		"""
        		INSERT INTO TransferJob (tjUid, tjType, tjStatus, tjName, tjUuid, tjTableId, tjEntityUid, tjTimeCreated, tjCreationType, tjOiUid) VALUES(COALESCE(?,nextval('TransferJob_tjUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?, ?)${if(returnGeneratedKey) { " RETURNING tjUid" } else { "" }}
        		""".trimIndent()
        		}
        else -> throw IllegalArgumentException("Unsupported db type")
    }

    override fun bind(_stmt: PreparedStatement, _obj: TransferJob) {
        // A zero uid is bound as NULL so that the database generates the key
        if(_obj.tjUid == 0) {
            _stmt.setObject(1, null)
        }else {
            _stmt.setInt(1, _obj.tjUid)
        }
        _stmt.setInt(2, _obj.tjType)
        _stmt.setInt(3, _obj.tjStatus)
        _stmt.setString(4, _obj.tjName)
        _stmt.setString(5, _obj.tjUuid)
        _stmt.setInt(6, _obj.tjTableId)
        _stmt.setLong(7, _obj.tjEntityUid)
        _stmt.setLong(8, _obj.tjTimeCreated)
        _stmt.setInt(9, _obj.tjCreationType)
        _stmt.setLong(10, _obj.tjOiUid)
    }
  }

  override suspend fun insertTransferJob(job: TransferJob): Long {
    return _insertAdapterTransferJob.insertAndReturnIdAsync(job)
  }

  override suspend fun findTransferJobByUid(uid: Int): TransferJob? {
    // Only the first matching row is mapped, and no match gives null. Columns are read by name, so
    // the column order of the table does not matter here.
    val _sql = """
        SELECT TransferJob.*
          FROM TransferJob
         WHERE TransferJob.tjUid = ?
    """
    val _stmtConfig = RawQuery(_sql, false, 0, 0, null, true, 30)
    val _result = DatabaseHelper.prepareAndUseStatement(_db, _stmtConfig) { _stmt ->
        _stmt.setInt(1, uid)
        _stmt.executeQuery().use { _resultSet ->
            if(_resultSet.next()) {
                TransferJob().apply {
                    tjUid = _resultSet.getInt("tjUid")
                    tjType = _resultSet.getInt("tjType")
                    tjStatus = _resultSet.getInt("tjStatus")
                    tjName = _resultSet.getString("tjName")
                    tjUuid = _resultSet.getString("tjUuid")
                    tjTableId = _resultSet.getInt("tjTableId")
                    tjEntityUid = _resultSet.getLong("tjEntityUid")
                    tjTimeCreated = _resultSet.getLong("tjTimeCreated")
                    tjCreationType = _resultSet.getInt("tjCreationType")
                    tjOiUid = _resultSet.getLong("tjOiUid")
                }
            } else {
                null
            }
        }
    }
    return _result
  }

  override suspend fun updateTransferJobStatus(tjUid: Int, status: Int) {
    // A uid with no matching job is not an error: the row count from executeUpdate is discarded,
    // so nothing changes and nothing is reported.
    val _sql = """
        UPDATE TransferJob
           SET tjStatus = ?
         WHERE tjUid = ?  
    """
    val _stmtConfig = RawQuery(_sql, false, 0, 0, null, false, 30)
    DatabaseHelper.prepareAndUseStatement(_db, _stmtConfig) { _stmt ->
        _stmt.setInt(1, status)
        _stmt.setInt(2, tjUid)
        _stmt.executeUpdate()
    }
  }

  override suspend fun countPendingJobs(tjUid: Int): Int {
    // Counts the job while its status is not 21 (complete); a missing job counts 0.
    val _sql = """
        SELECT COUNT(*)
          FROM TransferJob
         WHERE tjUid = ?
           AND tjStatus != 21
    """
    val _stmtConfig = RawQuery(_sql, false, 0, 0, null, true, 30)
    val _result = DatabaseHelper.prepareAndUseStatement(_db, _stmtConfig) { _stmt ->
        _stmt.setInt(1, tjUid)
        // COUNT(*) with no GROUP BY always yields exactly one row, so the 0 branch is only a
        // fallback. A job already at status 21 also gives 0, the same result as a missing job.
        _stmt.executeQuery().use { _resultSet ->
            if(_resultSet.next()) _resultSet.getInt(1) else 0
        }
    }
    return _result
  }

  override suspend fun countActiveJobs(tjUid: Int): Int {
    // Counts the job while any of its items is still active (status below 21).
    val _sql = """
        SELECT COUNT(*)
          FROM TransferJob
         WHERE tjUid = ?
          AND EXISTS(
              SELECT TransferJobItem.tjiUid
                FROM TransferJobItem
               WHERE TransferJobItem.tjiTjUid = ?
                 AND TransferJobItem.tjiStatus < 21) 
    """
    val _stmtConfig = RawQuery(_sql, false, 0, 0, null, true, 30)
    val _result = DatabaseHelper.prepareAndUseStatement(_db, _stmtConfig) { _stmt ->
        _stmt.setInt(1, tjUid)
        // The same uid is bound twice, once for the outer filter and once for the EXISTS. The
        // subquery is not tied to the outer row, so it only asks whether any item of that job is
        // below 21. Items at 5 and 21 count the job, while items at 21 and 24 give 0, although
        // countPendingItems would count the item at 24.
        _stmt.setInt(2, tjUid)
        _stmt.executeQuery().use { _resultSet ->
            if(_resultSet.next()) _resultSet.getInt(1) else 0
        }
    }
    return _result
  }

  override fun findTransferJobItemsAsFlow(tjUid: Long, `limit`: Int): Flow<List<ContentEntryVersion>> {
    val _tablesInvolved = arrayOf("ContentEntryVersion","TransferJobItem","TransferJob")
    val _result = LiveDataQuery.createFlow(_db, _tablesInvolved) {
      // LIMIT sits inside the item subquery, so it caps how many item entity uids are picked, not
      // how many versions come back. With no ORDER BY, which items are picked is unspecified.
      // Limit 3 over items naming versions 8, 8, 9 and 10 may return just versions 8 and 9.
      val _sql = """
  			SELECT ContentEntryVersion.*
  			  FROM ContentEntryVersion
  			 WHERE ContentEntryVersion.cevUid IN
  			       (SELECT TransferJobItem.tjiEntityUid
  			          FROM TransferJobItem
  			         WHERE TransferJobItem.tjiTjUid IN
  			               (SELECT TransferJob.tjUid
  			                  FROM TransferJob
  			                 WHERE TransferJob.tjUid = ?)
  			         LIMIT ?)
  		""".trimIndent()
      DatabaseHelper.prepareAndUseStatement(_db, RawQuery(_sql, false, 0, 0, null, true, 30)) { _stmt ->
        _stmt.setLong(1, tjUid)
        _stmt.setInt(2, limit)
        // Every ContentEntryVersion column is read from each row.
        _stmt.executeQuery().use { _resultSet -> _resultSet.mapRows(ContentEntryVersion::class) }
      }
  	}
    return _result
  }

  override suspend fun getTransferJobTotalSize(tjUid: Int): Long {
    // The sum of the job's item sizes; COALESCE returns 0 when the job has no items.
    val _sql = """
        SELECT COALESCE(
               (SELECT SUM(TransferJobItem.tjTotalSize)
                  FROM TransferJobItem
                 WHERE TransferJobItem.tjiTjUid = ?), 0)
    """
    val _stmtConfig = RawQuery(_sql, false, 0, 0, null, true, 30)
    val _result = DatabaseHelper.prepareAndUseStatement(_db, _stmtConfig) { _stmt ->
        _stmt.setInt(1, tjUid)
        // The sum covers tjTotalSize for items of every status, not tjTransferred. The outer
        // SELECT always yields one row, so the 0L branch is only a fallback.
        _stmt.executeQuery().use { _resultSet ->
            if(_resultSet.next()) _resultSet.getLong(1) else 0L
        }
    }
    return _result
  }
}
