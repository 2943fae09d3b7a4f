/*
 * Runs the SiteTerms queries over JDBC through the Database helpers, mapping result rows into
 * SiteTerms objects by column name. Writes go through an upsert adapter, so inserting an existing
 * uid replaces that row. getSiteTermsLive wraps findSiteTerms in a flow keyed to the SiteTerms
 * table. Each query is marked read-only and binds its single parameter at index 1.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.db.Database
import com.mineza.door.ext.prepareAndUseStatementAsync
import com.mineza.door.flow.doorFlow
import com.mineza.lib.db.entities.SiteTerms
import kotlinx.coroutines.flow.Flow

class SiteTermsDao_JdbcImpl(val _db: Database) : SiteTermsDao() {

    private val _insertAdapterSiteTerms: InsertAdapter<SiteTerms>

    private val _insertAdapterSiteTermsUpsert: InsertAdapter<SiteTerms>

    init  {
        _insertAdapterSiteTerms = SiteTermsInsertAdapter(_db)
        _insertAdapterSiteTermsUpsert = SiteTermsUpsertAdapter(_db)
    }

    override suspend fun insertSiteTermsList(siteTermsList: List<SiteTerms>) {
        // Uses the upsert adapter, so a list holding an uid already in the table updates that row
        // instead of failing on the key.
        _insertAdapterSiteTermsUpsert.insertListAsync(siteTermsList)
    }

    override fun getSiteTermsLive(activeFlag: Int): Flow<List<SiteTerms>> {

        // The array names SiteTerms as the table this flow depends on, and each emission comes
        // from running findSiteTerms with the same flag.
        return _db.doorFlow(arrayOf("SiteTerms")) {
            findSiteTerms(activeFlag)
        }
    }

    /**
     * The flag acts as a switch: activeFlag 0 makes the first condition true and returns every
     * row, while any other value, for example 1, returns only rows whose sTermsActive is 1.
     */
    override suspend fun findSiteTerms(activeFlag: Int): List<SiteTerms> {
        return _db.prepareAndUseStatementAsync(RawQuery("""
        SELECT SiteTerms.*
          FROM SiteTerms
         WHERE ? = 0 
            OR CAST(sTermsActive AS INTEGER) = 1
    """,
                readOnly = true)) { _stmt ->
            _stmt.setInt(1, activeFlag)
            // use closes the result set once the rows are read, even if mapping a column throws.
            _stmt.executeQuery().use { _result ->
                val _list = mutableListOf<SiteTerms>()
                while(_result.next()) {
                    // One new SiteTerms per row; this column mapping must stay in step with
                    // findActiveTermsByLang and the adapters' column lists.
                    _list += SiteTerms().apply {
                        sTermsUid = _result.getLong("sTermsUid")
                        termsHtml = _result.getString("termsHtml")
                        sTermsLang = _result.getString("sTermsLang")
                        sTermsLangUid = _result.getLong("sTermsLangUid")
                        sTermsActive = _result.getBoolean("sTermsActive")
                        sTermsLastChangedBy = _result.getInt("sTermsLastChangedBy")
                        sTermsPrimaryCsn = _result.getLong("sTermsPrimaryCsn")
                        sTermsLocalCsn = _result.getLong("sTermsLocalCsn")
                        sTermsLct = _result.getLong("sTermsLct")
                    }
                }
                _list
            }
        }

    }

    /**
     * Unlike findSiteTerms, the argument is matched directly: 1 lists languages of active rows, 0
     * those of inactive rows. There is no DISTINCT, so a language with two matching rows appears
     * twice.
     */
    override suspend fun findActiveLangs(active: Int): List<String> {
        return _db.prepareAndUseStatementAsync(RawQuery("""
        SELECT SiteTerms.sTermsLang
          FROM SiteTerms
         WHERE CAST(SiteTerms.sTermsActive AS INTEGER) = ? 
    """,
                readOnly = true)) { _stmt ->
            _stmt.setInt(1, active)
            _stmt.executeQuery().use { _result ->
                val _list = mutableListOf<String>()
                while(_result.next()) {
                    _list += _result.getString("sTermsLang")
                }
                _list
            }
        }

    }

    /**
     * Picks the active row for the language with the largest sTermsLct; with two at the same time,
     * which one LIMIT 1 keeps is not fixed by the query.
     */
    override suspend fun findActiveTermsByLang(lang: String): SiteTerms? {
        return _db.prepareAndUseStatementAsync(RawQuery("""
        SELECT SiteTerms.*
          FROM SiteTerms
         WHERE SiteTerms.sTermsLang = ?
           AND CAST(SiteTerms.sTermsActive AS INTEGER) = 1
      ORDER BY SiteTerms.sTermsLct DESC
         LIMIT 1     
    """,
                readOnly = true)) { _stmt ->
            _stmt.setString(1, lang)
            _stmt.executeQuery().use { _result ->
                if(_result.next()) {
                    SiteTerms().apply {
                        sTermsUid = _result.getLong("sTermsUid")
                        termsHtml = _result.getString("termsHtml")
                        sTermsLang = _result.getString("sTermsLang")
                        sTermsLangUid = _result.getLong("sTermsLangUid")
                        sTermsActive = _result.getBoolean("sTermsActive")
                        sTermsLastChangedBy = _result.getInt("sTermsLastChangedBy")
                        sTermsPrimaryCsn = _result.getLong("sTermsPrimaryCsn")
                        sTermsLocalCsn = _result.getLong("sTermsLocalCsn")
                        sTermsLct = _result.getLong("sTermsLct")
                    }
                } else {
                    // No active row for the language, including an unknown language, gives null
                    // rather than an exception.
                    null
                }
            }
        }

    }
}
