package com.mineza.core.db.dao

import com.mineza.door.ext.mapRows
import com.mineza.lib.db.entities.SiteTerms
import java.sql.PreparedStatement

/**
 * Binds the active-terms switch (0 for every row) and maps the terms.
 */
internal class SiteTermsActiveBinder(private val activeFlag: Int) : suspend (PreparedStatement) -> List<SiteTerms> {
    override suspend fun invoke(statement: PreparedStatement): List<SiteTerms> {
        // activeFlag is the only placeholder. Per the class note, 0 selects every row.
        statement.setInt(1, activeFlag)
        return statement.executeQuery().use { it.mapRows(SiteTerms::class) }
    }
}
