/*
 * Inserts StateContentEntity rows over JDBC through one InsertAdapter, whose SQL text depends on
 * dbType and whose bind step fills the nine placeholders from the entity. insertAsync and insert
 * both delegate to this adapter and return the id it reports.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.db.Database
import com.mineza.model.db.entities.StateContentEntity
import java.sql.PreparedStatement

public class StateContentDao_JdbcImpl(private val _db: Database): StateContentDao() {


	private val _insertAdapterStateContentEntity_: InsertAdapter<StateContentEntity> = object : InsertAdapter<StateContentEntity>(_db) {
		public override fun getInsertSql(_generateKeys: Boolean): kotlin.String {
			// Only dbType 1 and 2 have SQL; any other value throws IllegalArgumentException as
			// soon as the insert SQL is requested.
			when(dbType) {
				1 -> return "INSERT INTO StateContentEntity (stateContentUid, stateContentStateUid, stateContentKey, stateContentValue, isIsactive, stateContentMasterChangeSeqNum, stateContentLocalChangeSeqNum, stateContentLastChangedBy, stateContentLct) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)"
				// A null first parameter makes COALESCE take the next sequence value, and
				// RETURNING stateContentUid is appended only when keys are wanted, so the
				// generated id can be read back.
				2 -> return "INSERT INTO StateContentEntity (stateContentUid, stateContentStateUid, stateContentKey, stateContentValue, isIsactive, stateContentMasterChangeSeqNum, stateContentLocalChangeSeqNum, stateContentLastChangedBy, stateContentLct) VALUES(COALESCE(?,nextval('StateContentEntity_stateContentUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?)" + if(_generateKeys) { " RETURNING stateContentUid" } else { "" }
				else -> throw IllegalArgumentException("Unsupported db type")
			}
		}

		public override fun bind(stmt: PreparedStatement, _entity: StateContentEntity) {
			val stateContentEntity = _entity
			// A uid of 0 means no key yet and is bound as SQL null, so with dbType 2 the sequence
			// supplies it; a uid of 42 is bound as 42.
			if((stateContentEntity.stateContentUid == 0L)){
stmt.setObject(1, null)
}else{
stmt.setLong(1, stateContentEntity.stateContentUid)
}
// Indexes 2 to 9 must follow the column order in getInsertSql. Reordering either side stores
// values in the wrong columns.
stmt.setLong(2, stateContentEntity.stateContentStateUid)
stmt.setString(3, stateContentEntity.stateContentKey)
stmt.setString(4, stateContentEntity.stateContentValue)
stmt.setBoolean(5, stateContentEntity.isIsactive)
stmt.setLong(6, stateContentEntity.stateContentMasterChangeSeqNum)
stmt.setLong(7, stateContentEntity.stateContentLocalChangeSeqNum)
stmt.setInt(8, stateContentEntity.stateContentLastChangedBy)
stmt.setLong(9, stateContentEntity.stateContentLct)
		}
	}

	public override suspend fun insertAsync(stateContentEntity: StateContentEntity): Long { 
		// The suspending path; like insert, it returns whatever id the adapter reports for the
		// row.
		return _insertAdapterStateContentEntity_.insertAndReturnIdAsync(stateContentEntity)
	}

	public override fun insert(entity: StateContentEntity): Long { 
		return _insertAdapterStateContentEntity_.insertAndReturnId(entity)
	}

}
