/*
 * Supplies the INSERT statement and parameter binding that the InsertAdapter base uses to write
 * ErrorReport rows, choosing the SQL text by dbType().
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.db.LocalDatabase
import com.mineza.model.db.entities.ErrorReport
import java.sql.PreparedStatement

class ErrorReportInsertAdapter internal constructor(db: LocalDatabase) : InsertAdapter<ErrorReport>(db)
{
    /**
     * Only dbType() values 1 and 2 are accepted. For 2, COALESCE fills a null errUid from the
     * ErrorReport_errUid_seq sequence, and when forUpsert is true the SQL ends with RETURNING
     * errUid so the key comes back. Any other type throws IllegalArgumentException.
     */
    override fun getInsertSql(forUpsert: Boolean): String  {
        return when(dbType()) {
            1 -> "INSERT INTO ErrorReport (errUid, errPcsn, errLcsn, errLcb, errLct, severity, timestamp, presenterUri, appVersion, versionCode, errorCode, operatingSys, osVersion, stackTrace, message) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
            2 -> "INSERT INTO ErrorReport (errUid, errPcsn, errLcsn, errLcb, errLct, severity, timestamp, presenterUri, appVersion, versionCode, errorCode, operatingSys, osVersion, stackTrace, message) VALUES(COALESCE(?,nextval('ErrorReport_errUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)${if(forUpsert) " RETURNING errUid" else ""}"
            else -> throw IllegalArgumentException("Unsupported db type")
        }
    }

    override fun bind(preparedStmt: PreparedStatement, entity: ErrorReport)  {
        entity as ErrorReport
        // errUid 0 is bound as null, so under type 2 COALESCE takes nextval; a uid such as 17 is
        // bound as it is and kept.
        if(entity.errUid == 0L) {
            preparedStmt.setObject(1,null)
        }else {
            preparedStmt.setLong(1, entity.errUid)
        }
        // Indexes 2 to 15 follow the column order in getInsertSql one for one.
        preparedStmt.setLong(2, entity.errPcsn)
        preparedStmt.setLong(3, entity.errLcsn)
        preparedStmt.setInt(4, entity.errLcb)
        preparedStmt.setLong(5, entity.errLct)
        preparedStmt.setInt(6, entity.severity)
        preparedStmt.setLong(7, entity.timestamp)
        preparedStmt.setString(8, entity.presenterUri)
        preparedStmt.setString(9, entity.appVersion)
        preparedStmt.setInt(10, entity.versionCode)
        preparedStmt.setInt(11, entity.errorCode)
        preparedStmt.setString(12, entity.operatingSys)
        preparedStmt.setString(13, entity.osVersion)
        preparedStmt.setString(14, entity.stackTrace)
        preparedStmt.setString(15, entity.message)
    }

}
