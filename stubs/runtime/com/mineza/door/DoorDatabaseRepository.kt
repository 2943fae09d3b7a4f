// Stand-in for the maker's database runtime (not served anywhere): the client side of a
// repository, a local database with a server to pull from. See README, "stubs/".
package com.mineza.door

import com.mineza.door.db.Database
import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json

/**
 * Where and how the repository reaches its server: requests go to [endpoint] followed by
 * `XxxDao/method` (so [endpoint] ends in `/`), carry [nodeId] in the `door-node` header, and encode
 * their arguments with [json].
 */
class RepositoryConfig(
    val endpoint: String,
    val httpClient: HttpClient,
    val json: Json = Json { ignoreUnknownKeys = true; encodeDefaults = true },
    val nodeId: Long = 0,
) {
    fun json(): Json = json
}

/** A repository over the local database [db]; the `_Repo` DAOs take it with their local DAO. */
class DoorDatabaseRepository(val db: Database, val config: RepositoryConfig) {

    fun config(): RepositoryConfig = config

    override fun toString() = "DoorDatabaseRepository(${config.endpoint})"
}
