/*
 * Turns a result set into a List<SiteTerms> by passing mapRows a SiteTermsRowMapper built on that
 * same result set.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.mapRows
import com.mineza.lib.db.entities.SiteTerms
import java.sql.ResultSet

internal object SiteTermsListMapper : (ResultSet) -> List<SiteTerms> {
    override fun invoke(_result: ResultSet): List<SiteTerms> {
        return mapRows(_result, SiteTermsRowMapper(_result))
    }
}
