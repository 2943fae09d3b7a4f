/*
 * Declares the Site operations that the JDBC, wrapper and repository classes each implement:
 * update, insert, upsert, two single-row reads and a Flow of the row.
 */
package com.mineza.core.db.dao

import com.mineza.lib.db.entities.SiteEntity
import kotlinx.coroutines.flow.Flow

abstract class SiteDao {

    abstract suspend fun updateSite(site: SiteEntity)

    abstract suspend fun insertSite(site: SiteEntity): Long

    abstract suspend fun upsertSite(site: SiteEntity)

    abstract suspend fun getSiteAsync(): SiteEntity?

    abstract suspend fun getAuthSalt(): String?

    abstract fun getSiteAsFlow(): Flow<SiteEntity?>

}
