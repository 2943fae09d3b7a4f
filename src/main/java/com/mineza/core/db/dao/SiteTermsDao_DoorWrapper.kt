/*
 * Wraps another SiteTermsDao: reads pass straight through, while insertSiteTermsList first
 * prepares each entity before delegating. Entities with a zero uid get a primary key from the root
 * database's primary key manager. Every entity gets its last-changed time set before the wrapped
 * DAO writes it.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.rootDatabase
import com.mineza.door.db.Database
import com.mineza.door.ext.requirePrimaryKeyManager
import com.mineza.lib.db.entities.SiteTerms
import kotlinx.coroutines.flow.Flow

class SiteTermsDao_DoorWrapper(private val _db: Database, private val
        _dao: SiteTermsDao): SiteTermsDao() {
    override fun getSiteTermsLive(activeFlag: Int): Flow<List<SiteTerms>> {
        return _dao.getSiteTermsLive(activeFlag)
    }

    override suspend fun findSiteTerms(activeFlag: Int): List<SiteTerms> {
        return _dao.findSiteTerms(activeFlag)
    }

    override suspend fun insertSiteTermsList(siteTermsList: List<SiteTerms>)  {
        // Requires a primary key manager on the root database, so the call fails before any entity
        // is changed if none is available.
        val _pkManager = _db.rootDatabase.requirePrimaryKeyManager()
        val _generatedPks = mutableListOf<Long>()
        siteTermsList.forEach {
            // Entities without a primary key get the next id for table 272
            if(it.sTermsUid == 0L) {
                val _newPk = _pkManager.nextIdAsync(272)
                it.sTermsUid = _newPk
                _generatedPks += _newPk
            }
            // Set on every entity, including those that already had a uid, so a re-inserted row
            // always carries the time of this call.
            it.sTermsLct = System.currentTimeMillis()
        }
        _dao.insertSiteTermsList(siteTermsList = siteTermsList)
    }

    override suspend fun findActiveLangs(active: Int): List<String> {
        return _dao.findActiveLangs(active = active)
    }

    override suspend fun findActiveTermsByLang(lang: String): SiteTerms? {
        return _dao.findActiveTermsByLang(lang = lang)
    }
}
