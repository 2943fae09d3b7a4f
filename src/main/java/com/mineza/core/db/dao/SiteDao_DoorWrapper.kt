/*
 * Wraps another SiteDao and stamps each write before delegating. Updates, inserts and upserts set
 * siteLct to the current time. Inserts and upserts first take a siteUid from the database's
 * primary key manager when it is zero. Reads pass straight through to the wrapped dao.
 */
package com.mineza.core.db.dao

import com.mineza.door.database.Database
import com.mineza.lib.db.entities.SiteEntity
import kotlinx.coroutines.flow.Flow

class SiteDao_DoorWrapper(db: Database, private val dao: SiteDao): SiteDao() {

    private val primaryKeyManager = db.primaryKeyManager

    override suspend fun updateSite(site: SiteEntity) {
        site.siteLct = System.currentTimeMillis()
        dao.updateSite(site)
    }

    override suspend fun getSiteAsync(): SiteEntity? {
        return dao.getSiteAsync()
    }

    override suspend fun getAuthSalt(): String? {
        return dao.getAuthSalt()
    }

    override fun getSiteAsFlow(): Flow<SiteEntity?> {
        return dao.getSiteAsFlow()
    }

    override suspend fun insertSite(site: SiteEntity): Long {
        // Assigning the key here means the wrapped dao receives a nonzero siteUid, so its NULL-key
        // path is not reached from this wrapper.
        if (site.siteUid == 0L) site.siteUid = primaryKeyManager.nextIdAsync(189)
        site.siteLct = System.currentTimeMillis()
        return dao.insertSite(site)
    }

    override suspend fun upsertSite(site: SiteEntity) {
        if (site.siteUid == 0L) site.siteUid = primaryKeyManager.nextIdAsync(189)
        site.siteLct = System.currentTimeMillis()
        dao.upsertSite(site)
    }
}
