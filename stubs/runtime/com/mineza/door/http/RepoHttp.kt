// Stand-in for the maker's database runtime (not served anywhere): addressing repository requests.
// See README, "stubs/".
package com.mineza.door.http

import com.mineza.door.DoorDatabaseRepository
import com.mineza.door.RepositoryConfig
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url

/** Points the request at `endpoint + path`, where path is `XxxDao/method`. */
@JvmName("setRepoUrlExt")
fun HttpRequestBuilder.setRepoUrl(config: RepositoryConfig, path: String) {
    url(config.endpoint + path)
}

fun setRepoUrl(builder: HttpRequestBuilder, config: RepositoryConfig, path: String) =
    builder.setRepoUrl(config, path)

/** Tells the server which node asks. */
@JvmName("addRepoHeadersExt")
fun HttpRequestBuilder.addRepoHeaders(repo: DoorDatabaseRepository) {
    header("door-node", repo.config.nodeId.toString())
}

fun addRepoHeaders(builder: HttpRequestBuilder, repo: DoorDatabaseRepository) =
    builder.addRepoHeaders(repo)

fun HttpRequestBuilder.configureRequest(config: RepositoryConfig, path: String) = setRepoUrl(config, path)
fun HttpRequestBuilder.doorLiteRepoGetRequest(config: RepositoryConfig, path: String) = setRepoUrl(config, path)
fun HttpRequestBuilder.addDoorHeaders(repo: DoorDatabaseRepository) = addRepoHeaders(repo)
fun HttpRequestBuilder.configureRequestDatabase(repo: DoorDatabaseRepository) = addRepoHeaders(repo)
fun HttpRequestBuilder.doorNodeIdHeader(repo: DoorDatabaseRepository) = addRepoHeaders(repo)
fun HttpRequestBuilder.setRepoHeaders(repo: DoorDatabaseRepository) = addRepoHeaders(repo)
fun addRepoNodeHeader(builder: HttpRequestBuilder, repo: DoorDatabaseRepository) = builder.addRepoHeaders(repo)
fun doorLiteServer(builder: HttpRequestBuilder, repo: DoorDatabaseRepository) = builder.addRepoHeaders(repo)

/** The request helpers under the names some repositories call them by. */
object RepoHttpHelper {
    fun setRepoUrl(builder: HttpRequestBuilder, config: RepositoryConfig, path: String) = builder.setRepoUrl(config, path)
    fun addRepoHeaders(builder: HttpRequestBuilder, repo: DoorDatabaseRepository) = builder.addRepoHeaders(repo)
    fun addNodeIdHeader(builder: HttpRequestBuilder, repo: DoorDatabaseRepository) = builder.addRepoHeaders(repo)
    fun setRepoHeaders(builder: HttpRequestBuilder, repo: DoorDatabaseRepository) = builder.addRepoHeaders(repo)
    fun setupHttpRequest(builder: HttpRequestBuilder, repo: DoorDatabaseRepository) = builder.addRepoHeaders(repo)
    fun appendRepoAuthHeader(builder: HttpRequestBuilder, repo: DoorDatabaseRepository) = builder.addRepoHeaders(repo)
}
