/*
 * Turns ContextXObjectStatementJoin rows into JDBC inserts. getInsertSql picks the statement by
 * dbType(). Type 1 binds eight plain placeholders. Type 2 fills a null uid from the table's
 * sequence and adds RETURNING when an id is asked for. Any other type throws
 * IllegalArgumentException. bind must match that column order, and it sends a zero uid as null so
 * the type 2 sequence can supply it.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.room.Database
import com.mineza.lib.db.entities.ContextXObjectStatementJoin
import java.sql.PreparedStatement

class ContextXObjectStatementJoinDao_JdbcImplInsertAdapter(database: Database)
    : InsertAdapter<ContextXObjectStatementJoin>(database) {

    override fun getInsertSql(returningId: Boolean): String {
        val insertSql = when(dbType()) {
            1 -> "INSERT INTO ContextXObjectStatementJoin (contextXObjectStatementJoinUid, contextActivityFlag, contextStatementUid, contextXObjectUid, verbMasterChangeSeqNum, verbLocalChangeSeqNum, verbLastChangedBy, contextXObjectLct) VALUES(?, ?, ?, ?, ?, ?, ?, ?)"
            // When placeholder 1 is null, COALESCE takes nextval of
            // ContextXObjectStatementJoin_contextXObjectStatementJoinUid_seq. Otherwise it keeps
            // the bound uid.
            2 -> "INSERT INTO ContextXObjectStatementJoin (contextXObjectStatementJoinUid, contextActivityFlag, contextStatementUid, contextXObjectUid, verbMasterChangeSeqNum, verbLocalChangeSeqNum, verbLastChangedBy, contextXObjectLct) VALUES(COALESCE(?,nextval('ContextXObjectStatementJoin_contextXObjectStatementJoinUid_seq')), ?, ?, ?, ?, ?, ?, ?)"
        else -> throw IllegalArgumentException("Unsupported db type")}
        // RETURNING is added only for type 2 with returningId true. Type 1 returns the SQL without
        // it either way.
        val returningSuffix = when {
            !returningId -> ""
            dbType() == 2 ->  " RETURNING contextXObjectStatementJoinUid"
            else -> ""
        }
        return "$insertSql$returningSuffix"
    }

    override fun bind(stmt: PreparedStatement, entity: ContextXObjectStatementJoin) {
        // Zero stands for "no uid yet" and is bound as null. A uid such as 15 is bound as a long.
        if(entity.contextXObjectStatementJoinUid == 0L) {
            stmt.setObject(1, null)
        }else {
            stmt.setLong(1, entity.contextXObjectStatementJoinUid)
        }
        // Indexes 2 to 8 must follow the column order of the eight placeholders in getInsertSql.
        stmt.setInt(2, entity.contextActivityFlag)
        stmt.setLong(3, entity.contextStatementUid)
        stmt.setLong(4, entity.contextXObjectUid)
        stmt.setLong(5, entity.verbMasterChangeSeqNum)
        stmt.setLong(6, entity.verbLocalChangeSeqNum)
        stmt.setInt(7, entity.verbLastChangedBy)
        stmt.setLong(8, entity.contextXObjectLct)
    }
}
