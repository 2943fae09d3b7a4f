/*
 * Implements LeavingReasonDao directly with JDBC prepared statements. Two InsertAdapter instances
 * bind the columns the same way but use different SQL: insert and insertAsync use the plain one,
 * and replaceList uses the one that overwrites a row with a matching uid. Each adapter picks its
 * statement text from dbType(). Type 1 uses INSERT or INSERT OR REPLACE, type 2 draws keys from a
 * sequence through nextval, and any other type throws. Paged reads go through the nested
 * FindAllReasons, which runs a LIMIT/OFFSET query and a matching count over the whole
 * LeavingReason table.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.door.InsertAdapter
import com.mineza.door.PreparedStatementConfig
import com.mineza.door.db.Database
import com.mineza.door.paging.PagingSourceBase
import com.mineza.door.ext.DatabaseHelper
import com.mineza.lib.db.entities.LeavingReason
import java.sql.PreparedStatement

class LeavingReasonDao_JdbcImpl(val db: Database): LeavingReasonDao() {

    /**
     * Upsert adapter: a row whose uid already exists is overwritten rather than duplicated. For
     * example, storing uid 7 with a new title over an existing uid 7 leaves a single row 7 with
     * the new title.
     */
    private val upsertAdapter = object: InsertAdapter<LeavingReason>(db) {
        override fun bind(stmt: PreparedStatement, entity: LeavingReason) {
            // A zero uid is bound as SQL NULL so the database supplies the key. In the type 2
            // statement, COALESCE turns that NULL into the next LeavingReason_leavingReasonUid_seq
            // value.
            if (entity.leavingReasonUid == 0L) {
                stmt.setObject(1, null)
            } else {
                stmt.setLong(1, entity.leavingReasonUid)
            }

            // Parameter indexes 2 to 6 follow the column order written in the INSERT statements
            // below. Reordering either side puts values into the wrong columns.
            stmt.setString(2, entity.leavingReasonTitle)
            stmt.setLong(3, entity.leavingReasonMCSN)
            stmt.setLong(4, entity.leavingReasonCSN)
            stmt.setInt(5, entity.leavingReasonLCB)
            stmt.setLong(6, entity.leavingReasonLct)
        }

        // upsertMode appends RETURNING leavingReasonUid only to the type 2 statement.
        override fun getInsertSql(upsertMode: Boolean): String {
            val upsertSuffix = if(upsertMode) {
                " RETURNING leavingReasonUid"
            }else {
                ""
            }

            return when(dbType()) {
                1 -> {
                    """INSERT OR REPLACE INTO LeavingReason (leavingReasonUid, leavingReasonTitle, leavingReasonMCSN, leavingReasonCSN, leavingReasonLCB, leavingReasonLct) VALUES(?, ?, ?, ?, ?, ?)""".trimMargin()
                }
                // On a uid conflict, every non-key column is taken from the incoming excluded row.
                // The stored row therefore ends up with the incoming values, as it does in the
                // type 1 branch.
                2 -> {
                    """INSERT INTO LeavingReason (leavingReasonUid, leavingReasonTitle, leavingReasonMCSN, leavingReasonCSN, leavingReasonLCB, leavingReasonLct) VALUES(COALESCE(?,nextval('LeavingReason_leavingReasonUid_seq')), ?, ?, ?, ?, ?) ON CONFLICT (leavingReasonUid) DO UPDATE SET leavingReasonTitle = excluded.leavingReasonTitle,leavingReasonMCSN = excluded.leavingReasonMCSN,leavingReasonCSN = excluded.leavingReasonCSN,leavingReasonLCB = excluded.leavingReasonLCB,leavingReasonLct = excluded.leavingReasonLct${upsertSuffix}""".trimMargin()
                }
                else -> throw IllegalArgumentException("Unsupported db type")
            }
        }
    }

    /**
     * Plain insert adapter. It binds exactly as upsertAdapter does, but its SQL has no conflict
     * clause, so an existing uid is not overwritten on this path.
     */
    private val insertAdapter = object: InsertAdapter<LeavingReason>(db) {
        override fun bind(stmt: PreparedStatement, entity: LeavingReason) {
            if (entity.leavingReasonUid == 0L) {
                stmt.setObject(1, null)
            } else {
                stmt.setLong(1, entity.leavingReasonUid)
            }

            stmt.setString(2, entity.leavingReasonTitle)
            stmt.setLong(3, entity.leavingReasonMCSN)
            stmt.setLong(4, entity.leavingReasonCSN)
            stmt.setInt(5, entity.leavingReasonLCB)
            stmt.setLong(6, entity.leavingReasonLct)
        }

        override fun getInsertSql(upsertMode: Boolean): String {
            val upsertSuffix = if(upsertMode) {
                " RETURNING leavingReasonUid"
            }else {
                ""
            }

            return when(dbType()) {
                1 -> {
                    """INSERT INTO LeavingReason (leavingReasonUid, leavingReasonTitle, leavingReasonMCSN, leavingReasonCSN, leavingReasonLCB, leavingReasonLct) VALUES(?, ?, ?, ?, ?, ?)""".trimMargin()
                }
                2 -> {
                    """INSERT INTO LeavingReason (leavingReasonUid, leavingReasonTitle, leavingReasonMCSN, leavingReasonCSN, leavingReasonLCB, leavingReasonLct) VALUES(COALESCE(?,nextval('LeavingReason_leavingReasonUid_seq')), ?, ?, ?, ?, ?)${upsertSuffix}""".trimMargin()
                }
                else -> throw IllegalArgumentException("Unsupported db type")
            }
        }
    }


    override suspend fun insertAsync(entity: LeavingReason): Long {
        // Goes straight to the plain adapter's id-returning insert. No uid or timestamp is
        // assigned here, unlike in LeavingReasonDao_DoorWrapper.
        return insertAdapter.insertAndReturnIdAsync(entity)
    }

    override fun insert(entity: LeavingReason): Long {
        return insertAdapter.insertAndReturnId(entity)
    }

    override fun findAllReasons(): PagingSource<Int, LeavingReason> = FindAllReasons(this)

    override suspend fun replaceList(entityList: List<LeavingReason>) {
        // Writes the whole list through the upsert adapter, so entries with existing uids are
        // overwritten and new ones are inserted.
        upsertAdapter.insertListAsync(entityList)
    }

    /**
     * Paging source over every LeavingReason row. PagingSourceBase receives the DAO's database and
     * the LeavingReason table name.
     */
    class FindAllReasons(private val _dao: LeavingReasonDao_JdbcImpl): PagingSourceBase<LeavingReason>(_dao.db, arrayOf("LeavingReason")) {

        override suspend fun loadPage(pageSize: Int, offset: Int): List<LeavingReason> {
            // The inner SELECT is wrapped as _PagingData so that LIMIT and OFFSET apply to its
            // result. For example, pageSize 20 with offset 40 returns at most rows 41 to 60.
            val _stmt = PreparedStatementConfig("SELECT * FROM (SELECT * FROM LeavingReason) AS _PagingData LIMIT ? OFFSET ?",
                readOnly = true)
            return DatabaseHelper.doorPreparedStatement(_dao.db, _stmt) { stmt ->
                stmt.setInt(1, pageSize)
                stmt.setInt(2, offset)
                val _result = stmt.executeQuery()
                _result.use {
                    val reasons = mutableListOf<LeavingReason>()
                    // Each row becomes a new LeavingReason filled by column name, and an empty
                    // page yields an empty list. getLong and getInt read SQL NULL as 0.
                    while (_result.next()) {
                        reasons.add(LeavingReason().apply {
                            leavingReasonUid = _result.getLong("leavingReasonUid")
                            leavingReasonTitle = _result.getString("leavingReasonTitle")
                            leavingReasonMCSN = _result.getLong("leavingReasonMCSN")
                            leavingReasonCSN = _result.getLong("leavingReasonCSN")
                            leavingReasonLCB = _result.getInt("leavingReasonLCB")
                            leavingReasonLct = _result.getLong("leavingReasonLct")
                        })
                    }
                    reasons
                }
            }
        }

        override suspend fun count(): Int {
            val _stmt = PreparedStatementConfig("SELECT COUNT(*) FROM (SELECT * FROM LeavingReason) AS _PagingCount",
                readOnly = true)
            return DatabaseHelper.doorPreparedStatement(_dao.db, _stmt) { stmt ->
                val _result = stmt.executeQuery()
                // COUNT(*) yields one row. The fallback to 0 covers a result with no row.
                _result.use { if (_result.next()) _result.getInt(1) else 0 }
            }
        }

    }

}
