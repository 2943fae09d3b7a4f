/*
 * Declares the data access contract for SiteTerms rows: batch insert, a live flow of terms
 * filtered by an active flag, active language lookup and newest active terms per language.
 */
package com.mineza.core.db.dao

import com.mineza.lib.db.entities.SiteTerms
import kotlinx.coroutines.flow.Flow

abstract class SiteTermsDao : OneToManyJoinDao<SiteTerms> {

    abstract suspend fun insertSiteTermsList(siteTermsList: List<SiteTerms>)

    abstract fun getSiteTermsLive(activeFlag: Int): Flow<List<SiteTerms>>


    abstract suspend fun findSiteTerms(
        activeFlag: Int
    ) : List<SiteTerms>


    abstract suspend fun findActiveLangs(active: Int): List<String>


    abstract suspend fun findActiveTermsByLang(lang: String): SiteTerms?
}
