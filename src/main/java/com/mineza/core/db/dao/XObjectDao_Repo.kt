package com.mineza.core.db.dao

import com.mineza.door.DatabaseRepository
import com.mineza.door.db.Database
import com.mineza.door.repository.repo
import com.mineza.door.repository.repoBlocking
import com.mineza.lib.db.entities.XObjectEntity
import io.ktor.client.HttpClient

/**
 * Repository-side XObjectEntity DAO that runs the local DAO's insert inside repo, or repoBlocking
 * when not suspending. The calls are tagged with the table name and return the local result.
 */
public class XObjectDao_Repo(
	_db: Database,
	private val _repo: DatabaseRepository,
	public val localDao: XObjectDao,
	_httpClient: HttpClient,
	_clientId: Long,
	endpoint: String
) : XObjectDao() {
	override suspend fun insertAsync(entity: XObjectEntity): Long = repo(_repo,
			"XObjectEntity") {
		localDao.insertAsync(entity)
	}

	override fun insert(entity: XObjectEntity): Long = repoBlocking(_repo,
			"XObjectEntity") {
		localDao.insert(entity)
	}
}
