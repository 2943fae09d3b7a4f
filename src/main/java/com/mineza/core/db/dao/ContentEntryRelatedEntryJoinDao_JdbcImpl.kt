/*
 * Inserts ContentEntryRelatedEntryJoin rows, each pairing a content entry with a related one,
 * through a single adapter shared by the blocking and the suspending insert.
 */
package com.mineza.core.db.dao

import com.mineza.data.db.entities.ContentEntryRelatedEntryJoin
import com.mineza.door.InsertAdapter
import com.mineza.door.db.Database
import java.sql.PreparedStatement

/**
 * JDBC implementation of ContentEntryRelatedEntryJoinDao.
 */
class ContentEntryRelatedEntryJoinDao_JdbcImpl(val db: Database) : ContentEntryRelatedEntryJoinDao() {

    private val _insertAdapterContentEntryRelatedEntryJoin_ = object : InsertAdapter<ContentEntryRelatedEntryJoin>(db) {
        // Type 2 fills a missing cerejUid from its sequence and adds RETURNING cerejUid only when
        // an id is wanted. Any type other than 1 or 2 throws.
        override fun getInsertSql(returnsId: Boolean): String = when(dbType()) {
            1 -> "INSERT INTO ContentEntryRelatedEntryJoin (cerejUid, cerejContentEntryUid, cerejRelatedEntryUid, cerejLct) VALUES(?, ?, ?, ?)"
            2 -> "INSERT INTO ContentEntryRelatedEntryJoin (cerejUid, cerejContentEntryUid, cerejRelatedEntryUid, cerejLct) VALUES(COALESCE(?,nextval('ContentEntryRelatedEntryJoin_cerejUid_seq')), ?, ?, ?)" +
                    if(returnsId) " RETURNING cerejUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        override fun bind(stmt: PreparedStatement, entity: ContentEntryRelatedEntryJoin) {
            // 0 means unassigned, so it is bound as null and type 2's COALESCE supplies the next
            // sequence value.
            if(entity.cerejUid == 0L) {
                stmt.setObject(1, null)
            } else {
                stmt.setLong(1, entity.cerejUid)
            }
            stmt.setLong(2, entity.cerejContentEntryUid)
            stmt.setLong(3, entity.cerejRelatedEntryUid)
            stmt.setLong(4, entity.cerejLct)
        }
    }

    override fun insert(entity: ContentEntryRelatedEntryJoin): Long = _insertAdapterContentEntryRelatedEntryJoin_.insert(entity)

    override suspend fun insertAsync(entity: ContentEntryRelatedEntryJoin): Long =
        _insertAdapterContentEntryRelatedEntryJoin_.insertAsync(entity)
}
