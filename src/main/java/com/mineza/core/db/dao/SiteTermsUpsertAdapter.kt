/*
 * Builds and binds an insert-or-update for one SiteTerms row, keyed on sTermsUid, so writing an
 * existing uid overwrites it instead of failing. The SQL depends on preferredInsertMode, and
 * binding matches SiteTermsInsertAdapter column for column. SiteTermsDao_JdbcImpl uses this
 * adapter for insertSiteTermsList.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.db.Database
import com.mineza.lib.db.entities.SiteTerms
import java.sql.PreparedStatement

class SiteTermsUpsertAdapter(_db: Database)
    : InsertAdapter<SiteTerms>(_db) {

     override fun getInsertSql(returnsId: Boolean): String {
        return when(preferredInsertMode) { 
            // INSERT OR REPLACE swaps the whole row when sTermsUid already exists.
            1 -> "INSERT OR REPLACE INTO SiteTerms (sTermsUid, termsHtml, sTermsLang, sTermsLangUid, sTermsActive, sTermsLastChangedBy, sTermsPrimaryCsn, sTermsLocalCsn, sTermsLct) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)"
            // On a uid conflict every non-key column takes the new value from excluded; a NULL uid
            // draws a fresh value from the sequence and so never conflicts.
            2 -> "INSERT INTO SiteTerms (sTermsUid, termsHtml, sTermsLang, sTermsLangUid, sTermsActive, sTermsLastChangedBy, sTermsPrimaryCsn, sTermsLocalCsn, sTermsLct) VALUES(COALESCE(?,nextval('SiteTerms_sTermsUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?) ON CONFLICT (sTermsUid) DO UPDATE SET termsHtml = excluded.termsHtml,sTermsLang = excluded.sTermsLang,sTermsLangUid = excluded.sTermsLangUid,sTermsActive = excluded.sTermsActive,sTermsLastChangedBy = excluded.sTermsLastChangedBy,sTermsPrimaryCsn = excluded.sTermsPrimaryCsn,sTermsLocalCsn = excluded.sTermsLocalCsn,sTermsLct = excluded.sTermsLct${if(returnsId) {" RETURNING sTermsUid"} else {""} }"
            else -> throw IllegalArgumentException("Unsupported db type")
        }
     }

     /**
      * Same parameter order as the SQL above; a uid of 0 is bound as NULL, so in mode 2 a new
      * sequence value is used instead of updating row 0.
      */
     override fun bind(stmt: PreparedStatement, entity: SiteTerms) {

        if(entity.sTermsUid == 0L) {
            stmt.setObject(1, null)
        }else {
            stmt.setLong(1, entity.sTermsUid)
        }

        stmt.setString(2, entity.termsHtml)

        stmt.setString(3, entity.sTermsLang)

        stmt.setLong(4, entity.sTermsLangUid)

        stmt.setBoolean(5, entity.sTermsActive)

        stmt.setInt(6, entity.sTermsLastChangedBy)

        stmt.setLong(7, entity.sTermsPrimaryCsn)

        stmt.setLong(8, entity.sTermsLocalCsn)

        stmt.setLong(9, entity.sTermsLct)

     }

}
