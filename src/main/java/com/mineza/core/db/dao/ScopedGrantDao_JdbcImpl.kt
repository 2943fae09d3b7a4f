/*
 * Inserts ScopedGrant rows over JDBC through a single InsertAdapter that this DAO holds. The
 * adapter's getInsertSql picks the statement for the current dbType, and its bind fills the eleven
 * placeholders from the entity. The suspending insert passes the entity straight to the adapter
 * and returns its Long result.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.db.Database
import com.mineza.model.db.entities.ScopedGrantEntity
import java.sql.PreparedStatement

public class ScopedGrantDao_JdbcImpl(
    private val _db: Database
) : ScopedGrantDao() {
  private val _insertAdapterScopedGrant_: InsertAdapter<ScopedGrantEntity> =
      object : InsertAdapter<ScopedGrantEntity>(_db) {
    // returnListPksAsResultSet matters only for dbType 2, and any unlisted dbType throws
    // IllegalArgumentException.
    public override fun getInsertSql(returnListPksAsResultSet: Boolean): String {
      val _dbType = dbType
      // 1 = SQLite, 2 = PostgreSQL (uses a sequence for the primary key)
      return when(_dbType) {
        1 ->
            "INSERT INTO ScopedGrant (sgUid, sgPcsn, sgLcsn, sgLcb, sgLct, sgTableId, sgEntityUid, sgPermissions, sgGroupUid, sgIndex, sgFlags) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
        // With uid 0 the key is bound as NULL, so COALESCE takes nextval from
        // ScopedGrant_sgUid_seq, while a uid of 7 is kept as 7. The RETURNING sgUid suffix is
        // appended only when the caller wants keys back as a result set.
        2 ->
            "INSERT INTO ScopedGrant (sgUid, sgPcsn, sgLcsn, sgLcb, sgLct, sgTableId, sgEntityUid, sgPermissions, sgGroupUid, sgIndex, sgFlags) VALUES(COALESCE(?,nextval('ScopedGrant_sgUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)${
                    if(returnListPksAsResultSet) {
                        " RETURNING sgUid"
                    }else {
                        ""
                    }
                }"
        else -> throw IllegalArgumentException("Unsupported db type")
      }
    }

    public override fun bind(_stmt: PreparedStatement, _entity: ScopedGrantEntity) {
      var _argIndex = 1
      // Zero stands for an unassigned key and is bound as NULL.
      if(_entity.uid == 0L) {
        _stmt.setObject(_argIndex++, null)
      }else {
        _stmt.setLong(_argIndex++, _entity.uid)
      }

      // The bind order must follow the column list in getInsertSql: sgPcsn through sgFlags after
      // sgUid, eleven values in total.
      _stmt.setLong(_argIndex++, _entity.pcsn)
      _stmt.setLong(_argIndex++, _entity.lcsn)
      _stmt.setInt(_argIndex++, _entity.lcb)
      _stmt.setLong(_argIndex++, _entity.lct)
      _stmt.setInt(_argIndex++, _entity.tableId)
      _stmt.setLong(_argIndex++, _entity.entityUid)
      _stmt.setLong(_argIndex++, _entity.permissions)
      _stmt.setLong(_argIndex++, _entity.groupUid)
      _stmt.setInt(_argIndex++, _entity.index)
      _stmt.setInt(_argIndex++, _entity.flags)
    }
  }

  public override suspend fun insert(entity: ScopedGrantEntity): Long =
      _insertAdapterScopedGrant_.insert(entity)
}
