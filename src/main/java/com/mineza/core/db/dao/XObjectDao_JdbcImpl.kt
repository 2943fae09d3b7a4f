/*
 * Writes XObjectEntity rows through JDBC. An InsertAdapter chooses the INSERT SQL for the current
 * dialect and binds twelve entity fields to its parameters. insert and insertAsync only delegate
 * to that adapter. A zero xObjectUid is bound as null, so on PostgreSQL COALESCE falls back to the
 * XObjectEntity_xObjectUid_seq sequence.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.db.Database
import com.mineza.lib.db.entities.XObjectEntity
import java.sql.PreparedStatement

public class XObjectDao_JdbcImpl(
	private val _db: Database
) : XObjectDao() {
	private val _insertAdapterXObjectEntity_: InsertAdapter<XObjectEntity> = object :
			InsertAdapter<XObjectEntity>(_db) {
		// isReplace changes only the PostgreSQL form, which then appends RETURNING xObjectUid. An
		// unknown dialect code throws IllegalArgumentException.
		override fun getInsertSql(isReplace: Boolean): String = when(_dbType()) {
			// SQLite
			1 -> "INSERT INTO XObjectEntity (xObjectUid, objectType, objectId, definitionType, interactionType, correctResponsePattern, objectContentEntryUid, objectStatementRefUid, xObjectMasterChangeSeqNum, xObjectocalChangeSeqNum, xObjectLastChangedBy, xObjectLct) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
			// PostgreSQL
			2 -> "INSERT INTO XObjectEntity (xObjectUid, objectType, objectId, definitionType, interactionType, correctResponsePattern, objectContentEntryUid, objectStatementRefUid, xObjectMasterChangeSeqNum, xObjectocalChangeSeqNum, xObjectLastChangedBy, xObjectLct) VALUES(COALESCE(?,nextval('XObjectEntity_xObjectUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)${if(isReplace) " RETURNING xObjectUid" else ""}"
			else -> throw IllegalArgumentException("Unsupported db type")
		}

		override fun bind(stmt: PreparedStatement, entity: XObjectEntity) {
			// Through XObjectDao_DoorWrapper the uid is already filled in, so this null branch
			// runs only for direct calls with uid 0. A uid such as 7 is bound as 7.
			if(entity.xObjectUid == 0L){
				stmt.setObject(1, null)
			}else {
				stmt.setLong(1, entity.xObjectUid)
			}
			// Indexes 2 to 12 must stay in the same order as the columns in getInsertSql.
			stmt.setString(2, entity.objectType)
			stmt.setString(3, entity.objectId)
			stmt.setString(4, entity.definitionType)
			stmt.setString(5, entity.interactionType)
			stmt.setString(6, entity.correctResponsePattern)
			stmt.setLong(7, entity.objectContentEntryUid)
			stmt.setLong(8, entity.objectStatementRefUid)
			stmt.setLong(9, entity.xObjectMasterChangeSeqNum)
			stmt.setLong(10, entity.xObjectocalChangeSeqNum)
			stmt.setInt(11, entity.xObjectLastChangedBy)
			stmt.setLong(12, entity.xObjectLct)
		}
			}

	override suspend fun insertAsync(entity: XObjectEntity): Long {
		return _insertAdapterXObjectEntity_.insertAsync(entity)
	}

	override fun insert(entity: XObjectEntity): Long = _insertAdapterXObjectEntity_.insert(entity)
}
