/*
 * Writes XLangMapEntry rows through JDBC. An InsertAdapter builds the INSERT SQL for the current
 * database dialect and binds an entity's ten fields to its parameters. insert and insertAsync hand
 * the entity to that adapter and return the Long it produces. A zero statementLangMapUid is sent
 * as null, so on PostgreSQL the key is drawn from the sequence.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.db.Database
import com.mineza.lib.db.entities.XLangMapEntry
import java.sql.PreparedStatement

public class XLangMapEntryDao_JdbcImpl(
	private val _db: Database
) : XLangMapEntryDao() {
	private val _insertAdapterXLangMapEntry_: InsertAdapter<XLangMapEntry> = object :
			InsertAdapter<XLangMapEntry>(_db) {
		// Only the PostgreSQL string depends on isReplace, which adds RETURNING
		// statementLangMapUid; any dialect code other than 1 or 2 throws.
		override fun getInsertSql(isReplace: Boolean): String = when(_dbType()) {
			// SQLite
			1 -> "INSERT INTO XLangMapEntry (statementLangMapUid, verbLangMapUid, objectLangMapUid, languageLangMapUid, languageVariantLangMapUid, valueLangMap, statementLangMapMasterCsn, statementLangMapLocalCsn, statementLangMapLcb, statementLangMapLct) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
			// PostgreSQL
			2 -> "INSERT INTO XLangMapEntry (statementLangMapUid, verbLangMapUid, objectLangMapUid, languageLangMapUid, languageVariantLangMapUid, valueLangMap, statementLangMapMasterCsn, statementLangMapLocalCsn, statementLangMapLcb, statementLangMapLct) VALUES(COALESCE(?,nextval('XLangMapEntry_statementLangMapUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?, ?)${if(isReplace) " RETURNING statementLangMapUid" else ""}"
			else -> throw IllegalArgumentException("Unsupported db type")
		}

		override fun bind(stmt: PreparedStatement, entity: XLangMapEntry) {
			// Zero marks an unset key: null makes PostgreSQL's COALESCE take nextval, while any
			// other uid, say 42, is inserted as 42.
			if(entity.statementLangMapUid == 0L){
				stmt.setObject(1, null)
			}else {
				stmt.setLong(1, entity.statementLangMapUid)
			}
			// Parameter indexes must follow the column order listed in getInsertSql.
			stmt.setLong(2, entity.verbLangMapUid)
			stmt.setLong(3, entity.objectLangMapUid)
			stmt.setLong(4, entity.languageLangMapUid)
			stmt.setLong(5, entity.languageVariantLangMapUid)
			stmt.setString(6, entity.valueLangMap)
			stmt.setInt(7, entity.statementLangMapMasterCsn)
			stmt.setInt(8, entity.statementLangMapLocalCsn)
			stmt.setInt(9, entity.statementLangMapLcb)
			stmt.setLong(10, entity.statementLangMapLct)
		}
			}

	override suspend fun insertAsync(entity: XLangMapEntry): Long {
		return _insertAdapterXLangMapEntry_.insertAsync(entity)
	}

	override fun insert(entity: XLangMapEntry): Long = _insertAdapterXLangMapEntry_.insert(entity)
}
