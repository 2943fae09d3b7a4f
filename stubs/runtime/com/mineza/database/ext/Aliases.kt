// Stand-in for the maker's database runtime (not served anywhere): the names that the DAOs call
// it by in this package, handed on to the one implementation in com.mineza.door. See README, "stubs/".
package com.mineza.database.ext

import com.mineza.door.DoorDatabaseRepository
import com.mineza.door.RawQuery
import com.mineza.door.RepositoryConfig
import com.mineza.door.db.Database
import com.mineza.door.http.addRepoHeaders
import io.ktor.client.request.HttpRequestBuilder
import java.sql.PreparedStatement

fun HttpRequestBuilder.setRepoHeaders(repo: DoorDatabaseRepository) = addRepoHeaders(repo)

suspend fun <R> Database.prepareAndUseStatementAsync(query: RawQuery, block: suspend (PreparedStatement) -> R): R =
    com.mineza.door.ext.DatabaseHelper.prepareAndUseStatement(this, query, block)

fun HttpRequestBuilder.setRepoUrl(config: RepositoryConfig, path: String) = com.mineza.door.http.setRepoUrl(this, config, path)
