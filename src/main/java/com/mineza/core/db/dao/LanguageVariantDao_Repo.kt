/*
 * Sends inserts of LanguageVariant rows to the wrapped DAO, each tagged with the table name
 * "LanguageVariant". The suspend path runs inside doorWrapperAsync and the blocking path inside
 * doorWrapperNonBlocking.
 */
package com.mineza.core.db.dao

import com.mineza.door.UmAppDatabase
import com.mineza.door.db.Database
import com.mineza.door.ext.doorWrapperAsync
import com.mineza.door.ext.doorWrapperNonBlocking
import com.mineza.lib.db.entities.LanguageVariant
import io.ktor.client.HttpClient

class LanguageVariantDao_Repo(
    db: Database,
    private val _db: UmAppDatabase,
    val _dao: LanguageVariantDao,
    _httpClient: HttpClient,
    _clientId: Long,
    _endpoint: String
) : LanguageVariantDao() {

    override suspend fun insertAsync(languageVariant: LanguageVariant): Long {
        return _db.doorWrapperAsync("LanguageVariant") { _dao.insertAsync(languageVariant) }
    }

    override fun insert(languageVariant: LanguageVariant): Long {
        return _db.doorWrapperNonBlocking("LanguageVariant") { _dao.insert(languageVariant) }
    }

}
