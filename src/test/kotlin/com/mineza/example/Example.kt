/*
 * Runs the library as a caller would, with args[0] as the path of the local SQLite file, which
 * must be given. It inserts three group sets and a person locally, then prints a query result, a
 * flow's current value and a first page. Next it fills a second SQLite file, serves it with
 * StubServer on a free port, and pulls a server-only person through PersonDao_Repo. A plain local
 * read then shows that the pulled row was stored.
 */
package com.mineza.example

import androidx.paging.PagingSource
import com.mineza.core.db.dao.CourseGroupSetDao_DoorWrapper
import com.mineza.core.db.dao.CourseGroupSetDao_JdbcImpl
import com.mineza.core.db.dao.PersonDao_DoorWrapper
import com.mineza.core.db.dao.PersonDao_JdbcImpl
import com.mineza.core.db.dao.PersonDao_Repo
import com.mineza.door.DoorDatabaseRepository
import com.mineza.door.RepositoryConfig
import com.mineza.door.db.Database
import com.mineza.model.db.entity.PersonEntity
import com.mineza.shared.db.entities.CourseGroupSet
import com.mineza.stubserver.StubServer
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import java.net.ServerSocket
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** The library used as a caller would: local DAOs on a SQLite file, then a repository on a server. */
fun main(args: Array<String>) = runBlocking {
    val db = Database("jdbc:sqlite:${args[0]}")
    val groupSets = CourseGroupSetDao_DoorWrapper(db, CourseGroupSetDao_JdbcImpl(db))
    val persons = PersonDao_DoorWrapper(db, PersonDao_JdbcImpl(db))
    // The keys come back in insertion order, so uids[1] is the key for "Pairs".
    val uids = listOf("Teams", "Pairs", "Trios").map { name ->
        groupSets.insertAsync(CourseGroupSet().apply { cgsName = name; cgsActive = true; cgsClazzUid = 1 })
    }
    persons.insertAsync(PersonEntity().apply { username = "ann"; firstNames = "Ann" })
    println("inserted group sets with uids $uids")
    // "bob" exists only in the server database, inserted later, so only "ann" is reported as
    // taken.
    println("query: usernames taken of [ann, bob] = ${persons.findExistingUsernames(listOf("ann", "bob"))}")
    // first() takes the current value and then cancels the flow.
    println("flow: first value for uid ${uids[1]} = ${groupSets.findByUidAsFlow(uids[1]).first()?.cgsName}")
    // A load size of 2 over three group sets gives a page of at most two rows and a next key.
    val page = groupSets.findAllCourseGroupSetForClazz(1, "%", 1).load(PagingSource.LoadParams.Refresh(null, 2, false))
        as PagingSource.LoadResult.Page
    println("page: ${page.data.map { it.cgsName }}, next key ${page.nextKey}")

    val serverDb = Database("jdbc:sqlite:${args[0]}.server")
    val remoteUid = PersonDao_JdbcImpl(serverDb).insertAsync(PersonEntity().apply { username = "bob"; firstNames = "Bob" })
    val port = ServerSocket(0).use { it.localPort }
    val server = StubServer(serverDb, port).start()
    HttpClient(CIO).use { client ->
        val repo = DoorDatabaseRepository(db, RepositoryConfig("http://127.0.0.1:$port/", client))
        // The local wrapper already used above serves as this repository's local DAO, so pulled
        // rows land in the same file.
        val personRepo = PersonDao_Repo(db, repo, persons, client, 0, "")
        println("pulled from the server: ${personRepo.findPersonDetailByUid(remoteUid)?.firstNames}")
        // The read goes through the local DAO only, so a non-null name shows that the pull stored
        // the row.
        println("now in the local database: ${persons.findEntityByUid(remoteUid)?.firstNames}")
    }
    // The client is already closed by use before the server stops.
    server.stop()
}
