/*
 * Supplies the INSERT text and bindings that the InsertAdapter base uses to write
 * ExternalAppPermission rows, in the same shape as ErrorReportInsertAdapter but with an Int key.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.db.LocalDatabase
import com.mineza.model.db.entities.ExternalAppPermission
import java.sql.PreparedStatement

class ExternalAppPermissionInsertAdapter internal constructor(db: LocalDatabase) : InsertAdapter<ExternalAppPermission>(db)
{
    /**
     * For type 2, nextval on ExternalAppPermission_eapUid_seq supplies the key when the bound uid
     * is null, and RETURNING eapUid is added for upserts; types other than 1 and 2 throw.
     */
    override fun getInsertSql(forUpsert: Boolean): String  {
        return when(dbType()) {
            1 -> "INSERT INTO ExternalAppPermission (eapUid, eapPersonUid, eapPackageId, eapStartTime, eapExpireTime, eapAuthToken, eapAndroidAccountName) VALUES(?, ?, ?, ?, ?, ?, ?)"
            2 -> "INSERT INTO ExternalAppPermission (eapUid, eapPersonUid, eapPackageId, eapStartTime, eapExpireTime, eapAuthToken, eapAndroidAccountName) VALUES(COALESCE(?,nextval('ExternalAppPermission_eapUid_seq')), ?, ?, ?, ?, ?, ?)${if(forUpsert) " RETURNING eapUid" else ""}"
            else -> throw IllegalArgumentException("Unsupported db type")
        }
    }

    override fun bind(preparedStmt: PreparedStatement, entity: ExternalAppPermission)  {
        entity as ExternalAppPermission
        // A zero uid is bound as null so the database assigns one
        if(entity.eapUid == 0) {
            preparedStmt.setObject(1,null)
        }else {
            // eapUid is an Int, so it is bound with setInt; a uid such as 5 is stored unchanged.
            preparedStmt.setInt(1, entity.eapUid)
        }
        // Indexes 2 to 7 must stay in step with the column list in getInsertSql.
        preparedStmt.setLong(2, entity.eapPersonUid)
        preparedStmt.setString(3, entity.eapPackageId)
        preparedStmt.setLong(4, entity.eapStartTime)
        preparedStmt.setLong(5, entity.eapExpireTime)
        preparedStmt.setString(6, entity.eapAuthToken)
        preparedStmt.setString(7, entity.eapAndroidAccountName)
    }

}
