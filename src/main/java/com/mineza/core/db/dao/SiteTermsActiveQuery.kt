/*
 * Loads SiteTerms from the DAO's database by passing a fixed SQL string to DatabaseHelper.query,
 * with SiteTermsActiveBinder(langUid) as the binder.
 */
package com.mineza.core.db.dao

import com.mineza.door.RawQuery
import com.mineza.door.ext.DatabaseHelper
import com.mineza.lib.db.entities.SiteTerms

internal class SiteTermsActiveQuery(private val dao: SiteTermsDao_JdbcImpl, private val langUid: Int) : suspend () -> List<SiteTerms> {
    override suspend fun invoke(): List<SiteTerms> {
        val _db = dao._db
        // If the bound value is 0, every row matches; otherwise only rows whose sTermsActive casts
        // to 1 are returned.
        val _sql = """
        SELECT SiteTerms.*
          FROM SiteTerms
         WHERE ? = 0 
            OR CAST(sTermsActive AS INTEGER) = 1
    """
        val _stmtConfig = RawQuery(_sql, false, 0, 0, null, true, 30)
        return DatabaseHelper.query(_db, _stmtConfig, SiteTermsActiveBinder(langUid))
    }
}
