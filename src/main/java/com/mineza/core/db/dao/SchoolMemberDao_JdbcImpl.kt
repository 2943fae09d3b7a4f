/*
 * Inserts SchoolMember rows over JDBC through one InsertAdapter that this DAO holds. The adapter
 * picks the INSERT text from the database's dbType. Its bind step then fills the placeholders from
 * the entity in column order, and sends a NULL key while the uid is still 0. Both public methods
 * pass the entity to that same adapter: insertAsync suspends through insert and insert blocks
 * through insertSync, each returning the adapter's Long result.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.db.Database
import com.mineza.model.db.entities.SchoolMember
import com.mineza.model.db.entities.SchoolMemberEntity
import java.sql.PreparedStatement

public class SchoolMemberDao_JdbcImpl(
    private val _db: Database
) : SchoolMemberDao() {
  private val _insertAdapterSchoolMember_: InsertAdapter<SchoolMemberEntity> =
      object : InsertAdapter<SchoolMemberEntity>(_db) {
    // Only the second branch reads returnListPksAsResultSet, and any dbType other than 1 or 2
    // throws IllegalArgumentException, so an unsupported database fails as soon as the SQL is
    // requested.
    public override fun getInsertSql(returnListPksAsResultSet: Boolean): String {
      val _dbType = dbType
      // 1 = SQLite, 2 = PostgreSQL (uses a sequence for the primary key)
      return when(_dbType) {
        1 ->
            "INSERT INTO SchoolMember (schoolMemberUid, schoolMemberPersonUid, schoolMemberSchoolUid, schoolMemberJoinDate, schoolMemberLeftDate, schoolMemberRole, schoolMemberActive, schoolMemberLocalChangeSeqNum, schoolMemberMasterChangeSeqNum, schoolMemberLastChangedBy, schoolMemberLct) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
        // COALESCE makes a NULL first parameter fall back to the sequence: uid 0 binds NULL, so
        // nextval supplies the key, while uid 42 is stored as 42. The RETURNING schoolMemberUid
        // suffix is added only when keys are wanted back as a result set.
        2 ->
            "INSERT INTO SchoolMember (schoolMemberUid, schoolMemberPersonUid, schoolMemberSchoolUid, schoolMemberJoinDate, schoolMemberLeftDate, schoolMemberRole, schoolMemberActive, schoolMemberLocalChangeSeqNum, schoolMemberMasterChangeSeqNum, schoolMemberLastChangedBy, schoolMemberLct) VALUES(COALESCE(?,nextval('SchoolMember_schoolMemberUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)${
                    if(returnListPksAsResultSet) {
                        " RETURNING schoolMemberUid"
                    }else {
                        ""
                    }
                }"
        else -> throw IllegalArgumentException("Unsupported db type")
      }
    }

    public override fun bind(_stmt: PreparedStatement, _entity: SchoolMemberEntity) {
      var _argIndex = 1
      // A uid of 0 means no key has been chosen yet, so NULL is bound in place of 0.
      if(_entity.uid == 0L) {
        _stmt.setObject(_argIndex++, null)
      }else {
        _stmt.setLong(_argIndex++, _entity.uid)
      }

      // The binding order must match the column list in getInsertSql exactly: eleven
      // placeholders, uid first and lct last. Reordering either side silently stores values in the
      // wrong columns.
      _stmt.setLong(_argIndex++, _entity.personUid)
      _stmt.setLong(_argIndex++, _entity.schoolUid)
      _stmt.setLong(_argIndex++, _entity.joinDate)
      _stmt.setLong(_argIndex++, _entity.leftDate)
      _stmt.setInt(_argIndex++, _entity.role)
      _stmt.setBoolean(_argIndex++, _entity.active)
      _stmt.setLong(_argIndex++, _entity.localChangeSeqNum)
      _stmt.setLong(_argIndex++, _entity.masterChangeSeqNum)
      _stmt.setInt(_argIndex++, _entity.lastChangedBy)
      _stmt.setLong(_argIndex++, _entity.lct)
    }
  }

  public override suspend fun insertAsync(entity: SchoolMember): Long =
      _insertAdapterSchoolMember_.insert(entity)

  public override fun insert(entity: SchoolMember): Long =
      _insertAdapterSchoolMember_.insertSync(entity)
}
