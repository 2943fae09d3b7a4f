/*
 * Runs a site-terms query with one Int parameter: siteId is bound at position 1, then the query
 * runs asynchronously and SiteTermsListMapper turns the rows into SiteTerms.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.executeQueryAsync
import com.mineza.door.ext.mapResult
import com.mineza.lib.db.entities.SiteTerms
import java.sql.PreparedStatement

internal class IntArgListQuery(private val siteId: Int) : suspend (PreparedStatement) -> List<SiteTerms> {
    override suspend fun invoke(statement: PreparedStatement): List<SiteTerms> {
        statement.setInt(1, siteId)
        val _result = executeQueryAsync(statement)
        return mapResult(_result, SiteTermsListMapper)
    }
}
