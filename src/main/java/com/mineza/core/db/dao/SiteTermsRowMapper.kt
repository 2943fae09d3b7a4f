/*
 * Builds one SiteTerms from the current row by reading nine columns by name into locals and then
 * copying them onto a new entity. Every read goes to the result set given at construction, not to
 * the row argument, so that set must already be on the wanted row.
 */
package com.mineza.core.db.dao

import com.mineza.lib.db.entities.SiteTerms
import java.sql.ResultSet

internal class SiteTermsRowMapper(private val _result: ResultSet) : (ResultSet) -> SiteTerms {
    override fun invoke(row: ResultSet): SiteTerms {
        val _result_sTermsUid = _result.getLong("sTermsUid")
        val _result_termsHtml = _result.getString("termsHtml")
        val _result_sTermsLang = _result.getString("sTermsLang")
        val _result_sTermsLangUid = _result.getLong("sTermsLangUid")
        // JDBC getBoolean gives false for SQL NULL, and getLong and getInt give 0. Missing values
        // therefore become false or 0; only termsHtml and sTermsLang can stay null.
        val _result_sTermsActive = _result.getBoolean("sTermsActive")
        val _result_sTermsLastChangedBy = _result.getInt("sTermsLastChangedBy")
        val _result_sTermsPrimaryCsn = _result.getLong("sTermsPrimaryCsn")
        val _result_sTermsLocalCsn = _result.getLong("sTermsLocalCsn")
        val _result_sTermsLct = _result.getLong("sTermsLct")
        val _entity = SiteTerms()
        _entity.sTermsUid = _result_sTermsUid
        _entity.termsHtml = _result_termsHtml
        _entity.sTermsLang = _result_sTermsLang
        _entity.sTermsLangUid = _result_sTermsLangUid
        _entity.sTermsActive = _result_sTermsActive
        _entity.sTermsLastChangedBy = _result_sTermsLastChangedBy
        _entity.sTermsPrimaryCsn = _result_sTermsPrimaryCsn
        _entity.sTermsLocalCsn = _result_sTermsLocalCsn
        _entity.sTermsLct = _result_sTermsLct
        return _entity
    }
}
