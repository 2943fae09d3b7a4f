/*
 * Repository-side XLangMapEntry DAO whose inserts run the local DAO's insert inside repo, or
 * repoBlocking for the non-suspending form. Each call passes the table name and returns the local
 * DAO's result.
 */
package com.mineza.core.db.dao

import com.mineza.door.DatabaseRepository
import com.mineza.door.db.Database
import com.mineza.door.repository.repo
import com.mineza.door.repository.repoBlocking
import com.mineza.lib.db.entities.XLangMapEntry
import io.ktor.client.HttpClient

public class XLangMapEntryDao_Repo(
	_db: Database,
	private val _repo: DatabaseRepository,
	public val localDao: XLangMapEntryDao,
	_httpClient: HttpClient,
	_clientId: Long,
	endpoint: String
) : XLangMapEntryDao() {
	/**
	 * The table name passed here must match the entity's table, XLangMapEntry.
	 */
	override suspend fun insertAsync(entity: XLangMapEntry): Long = repo(_repo,
			"XLangMapEntry") {
		localDao.insertAsync(entity)
	}

	override fun insert(entity: XLangMapEntry): Long = repoBlocking(_repo,
			"XLangMapEntry") {
		localDao.insert(entity)
	}
}
