/*
 * Inserts PersonGroup rows through one InsertAdapter whose SQL depends on dbType(). Both
 * statements list all eight columns. The type 2 statement can also draw groupUid from a sequence
 * and append RETURNING groupUid when asked. insertAsync returns the id reported by the adapter,
 * while insert returns whatever the adapter's insert gives back. Any type other than 1 or 2 throws
 * IllegalArgumentException.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.db.Database
import com.mineza.model.db.entity.PersonGroupEntity
import java.sql.PreparedStatement

class PersonGroupDao_JdbcImpl(private val db: Database): PersonGroupDao() {

    private val insertAdapter = object: InsertAdapter<PersonGroupEntity>(db){
        override fun getInsertSql(returning: Boolean): String {
            // Statement differs by database type; type 2 uses sequences and RETURNING
            return when(dbType()) {
                1 -> "INSERT INTO PersonGroup (groupUid, groupMasterCsn, groupLocalCsn, groupLastChangedBy, groupLct, groupName, groupActive, personGroupFlag) VALUES(?, ?, ?, ?, ?, ?, ?, ?)"

                2 -> "INSERT INTO PersonGroup (groupUid, groupMasterCsn, groupLocalCsn, groupLastChangedBy, groupLct, groupName, groupActive, personGroupFlag) VALUES(COALESCE(?,nextval('PersonGroup_groupUid_seq')), ?, ?, ?, ?, ?, ?, ?)${if(returning) " RETURNING groupUid" else ""}"

                else -> throw IllegalArgumentException("Unsupported db type")
            }
        }

        override fun bind(stmt: PreparedStatement, entity: PersonGroupEntity){
            // Zero is bound as SQL NULL so type 2's COALESCE picks nextval.
            // PersonGroupDao_DoorWrapper normally fills groupUid before this point, so the
            // sequence applies only when this class is called directly.
            if(entity.groupUid == 0L) {
                stmt.setObject(1, null)
            }else {
                stmt.setLong(1, entity.groupUid)
            }
            // The eight parameters must stay in the same order as the column list in both
            // statements.
            stmt.setLong(2, entity.groupMasterCsn)
            stmt.setLong(3, entity.groupLocalCsn)
            stmt.setInt(4, entity.groupLastChangedBy)
            stmt.setLong(5, entity.groupLct)
            stmt.setString(6, entity.groupName)
            stmt.setBoolean(7, entity.groupActive)
            stmt.setInt(8, entity.personGroupFlag)

        }
    }

    /**
     * The returned id comes from the adapter, not from entity.groupUid.
     */
    override suspend fun insertAsync(entity: PersonGroupEntity): Long {
        return insertAdapter.insertAndReturnIdAsync(entity)
    }

    override fun insert(entity: PersonGroupEntity): Long {
        return insertAdapter.insert(entity)
    }
}
