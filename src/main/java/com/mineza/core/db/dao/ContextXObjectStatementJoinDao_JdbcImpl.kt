/*
 * Implements the ContextXObjectStatementJoin DAO over JDBC. Both insert paths hand the entity to
 * one shared insert adapter and return its result.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.room.Database
import com.mineza.lib.db.entities.ContextXObjectStatementJoin

class ContextXObjectStatementJoinDao_JdbcImpl(private val _db: Database) : ContextXObjectStatementJoinDao() {

    /**
     * Built once per DAO from the same database, so both insert methods share one adapter.
     */
    private val _insertAdapterContextXObjectStatementJoin: InsertAdapter<ContextXObjectStatementJoin> = ContextXObjectStatementJoinDao_JdbcImplInsertAdapter(_db)

    override suspend fun insertAsync (entity: ContextXObjectStatementJoin): Long  {
        return _insertAdapterContextXObjectStatementJoin.insertAsync(entity)
    }

    override fun insert (entity: ContextXObjectStatementJoin): Long  {
        return _insertAdapterContextXObjectStatementJoin.insert(entity)
    }
}
