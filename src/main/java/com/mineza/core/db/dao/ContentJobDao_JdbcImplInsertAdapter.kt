/*
 * Turns ContentJob rows into JDBC inserts. getInsertSql picks the SQL by dbType(): type 1 binds
 * all eight values as given. Type 2 falls back to the ContentJob_cjUid_seq sequence when the uid
 * is null, and it adds RETURNING cjUid when an id is asked for. Any other type throws. bind fills
 * the eight placeholders in column order and sends a zero uid as null.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.room.Database
import com.mineza.lib.db.entities.ContentJob
import java.sql.PreparedStatement

class ContentJobDao_JdbcImplInsertAdapter(database: Database)
    : InsertAdapter<ContentJob>(database) {

    override fun getInsertSql(returningId: Boolean): String {
        val insertSql = when(dbType()) {
            1 -> "INSERT INTO ContentJob (cjUid, toUri, cjProgress, cjTotal, cjNotificationTitle, cjIsMeteredAllowed, params, cjLct) VALUES(?, ?, ?, ?, ?, ?, ?, ?)"
            // COALESCE uses the bound uid when it is not null, and otherwise takes nextval from
            // the sequence. This pairs with bind sending a zero uid as null.
            2 -> "INSERT INTO ContentJob (cjUid, toUri, cjProgress, cjTotal, cjNotificationTitle, cjIsMeteredAllowed, params, cjLct) VALUES(COALESCE(?,nextval('ContentJob_cjUid_seq')), ?, ?, ?, ?, ?, ?, ?)"
        else -> throw IllegalArgumentException("Unsupported db type")}
        // Only type 2 gets a RETURNING clause. Type 1 gets nothing, even when returningId is true.
        val returningSuffix = when {
            !returningId -> ""
            dbType() == 2 ->  " RETURNING cjUid"
            else -> ""
        }
        return "$insertSql$returningSuffix"
    }

    override fun bind(stmt: PreparedStatement, entity: ContentJob) {
        // A uid of 0 means "not assigned" and is bound as SQL null. Any other value, such as 7, is
        // bound as is.
        if(entity.cjUid == 0L) {
            stmt.setObject(1, null)
        }else {
            stmt.setLong(1, entity.cjUid)
        }
        // Parameter indexes must follow the column order in getInsertSql.
        stmt.setString(2, entity.toUri)
        stmt.setLong(3, entity.cjProgress)
        stmt.setLong(4, entity.cjTotal)
        stmt.setString(5, entity.cjNotificationTitle)
        stmt.setBoolean(6, entity.cjIsMeteredAllowed)
        stmt.setString(7, entity.params)
        stmt.setLong(8, entity.cjLct)
    }
}
