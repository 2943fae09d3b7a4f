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
            // A NULL first parameter makes COALESCE draw the uid from the table's sequence.
            2 -> "INSERT INTO ContextXObjectStatementJoin (contextXObjectStatementJoinUid, contextActivityFlag, contextStatementUid, contextXObjectUid, verbMasterChangeSeqNum, verbLocalChangeSeqNum, verbLastChangedBy, contextXObjectLct) VALUES(COALESCE(?,nextval('ContextXObjectStatementJoin_contextXObjectStatementJoinUid_seq')), ?, ?, ?, ?, ?, ?, ?)"
        else -> throw IllegalArgumentException("Unsupported db type")}
        val returningSuffix = when {
            !returningId -> ""
            // Only dbType 2 appends RETURNING; other types return the SQL unchanged.
            dbType() == 2 ->  " RETURNING contextXObjectStatementJoinUid"
            else -> ""
        }
        return "$insertSql$returningSuffix"
    }

    override fun bind(stmt: PreparedStatement, _jt: ContextXObjectStatementJoin) {
        // A zero uid is bound as NULL so the type 2 SQL falls back to the sequence.
        if(_jt.contextXObjectStatementJoinUid == 0L) {
            stmt.setObject(1, null)
        }else {
            stmt.setLong(1, _jt.contextXObjectStatementJoinUid)
        }
        // Indexes 2 to 8 must follow the column order of the eight placeholders in buildInsertSql.
        stmt.setInt(2, _jt.contextActivityFlag)
        stmt.setLong(3, _jt.contextStatementUid)
        stmt.setLong(4, _jt.contextXObjectUid)
        stmt.setLong(5, _jt.verbMasterChangeSeqNum)
        stmt.setLong(6, _jt.verbLocalChangeSeqNum)
        stmt.setInt(7, _jt.verbLastChangedBy)
        stmt.setLong(8, _jt.contextXObjectLct)
    }
}
