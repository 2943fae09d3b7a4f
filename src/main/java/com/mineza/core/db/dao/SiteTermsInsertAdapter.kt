/*
 * Builds and binds a plain INSERT for one SiteTerms row, with SQL chosen by the adapter's
 * preferredInsertMode. Mode 1 always takes an explicit uid. Mode 2 lets a NULL uid fall back to
 * the SiteTerms_sTermsUid_seq sequence and can return the stored uid. Any other mode throws
 * IllegalArgumentException.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.db.Database
import com.mineza.lib.db.entities.SiteTerms
import java.sql.PreparedStatement

class SiteTermsInsertAdapter(_db: Database)
    : InsertAdapter<SiteTerms>(_db) {

     override fun getInsertSql(returnsId: Boolean): String {
        // RETURNING is appended only in mode 2 and only when returnsId is true; mode 1 never
        // returns the id here. An existing uid makes either form fail on the key.
        return when(preferredInsertMode) { 
            1 -> "INSERT INTO SiteTerms (sTermsUid, termsHtml, sTermsLang, sTermsLangUid, sTermsActive, sTermsLastChangedBy, sTermsPrimaryCsn, sTermsLocalCsn, sTermsLct) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)"
            2 -> "INSERT INTO SiteTerms (sTermsUid, termsHtml, sTermsLang, sTermsLangUid, sTermsActive, sTermsLastChangedBy, sTermsPrimaryCsn, sTermsLocalCsn, sTermsLct) VALUES(COALESCE(?,nextval('SiteTerms_sTermsUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?)${if(returnsId) {" RETURNING sTermsUid"} else {""} }"
            else -> throw IllegalArgumentException("Unsupported db type")
        }
     }

     /**
      * Parameter indexes follow the column order in getInsertSql, so reorder both together. A uid of 0
      * is bound as SQL NULL so that the mode 2 COALESCE falls back to the sequence.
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
