// Stand-in for the repositories' server, which is not part of this project (the *_KtorRoute.kt files
// are empty): a small ktor server on loopback that owns its own database, built with this project's
// _JdbcImpl DAOs, and answers GET /XxxDao/method with that DAO method's value as JSON, naming where
// the rows of the tables the method read can be had. Used by the tests and the README's example.
// See README, "stubs/".
package com.mineza.stubserver

import androidx.paging.PagingSource
import com.mineza.door.db.Database
import com.mineza.door.replication.ROWS_HEADER
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.queryString
import io.ktor.server.response.header
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.net.URLDecoder
import java.sql.Connection
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.reflect.KFunction
import kotlin.reflect.KType
import kotlin.reflect.full.allSuperclasses
import kotlin.reflect.full.callSuspendBy
import kotlin.reflect.full.instanceParameter
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.full.valueParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.serializer

/**
 * Serves [db] on 127.0.0.1:[port]. A request's query parameters are the method's arguments,
 * JSON-encoded, each named as the parameter of the DAO's contract (its abstract class); a missing
 * one is a bad request. A Flow answers its first value; a PagingSource answers all its rows.
 * The [ROWS_HEADER] header of the answer names `/rows?tables=…`, the tables after FROM and JOIN in
 * the statements the method prepared; that route answers every row of them as JSON objects.
 */
class StubServer(val db: Database, val port: Int) {

    private val json = Json { encodeDefaults = true; ignoreUnknownKeys = true }

    private val tables = db.openConnection().use { con ->
        con.metaData.getTables(null, if (db.dbType == 2) "public" else null, "%", arrayOf("TABLE")).use { rs ->
            buildList { while (rs.next()) add(rs.getString("TABLE_NAME")) }
        }
    }.associateBy { it.lowercase() }

    private val engine = embeddedServer(CIO, port = port, host = "127.0.0.1") {
        routing {
            get("/{dao}/{method}") {
                val daoName = call.parameters["dao"]!!
                val methodName = call.parameters["method"]!!
                val args = call.request.queryString().split("&").filter { it.isNotEmpty() }.map {
                    val (name, value) = (it.split("=", limit = 2) + "").take(2)
                    URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
                }
                val recording = RecordingDatabase()
                val dao = daoFor(daoName, recording)
                val function = dao?.let { findFunction(it, methodName, args.size) }
                if (function == null) {
                    call.respondText("No $daoName.$methodName", status = HttpStatusCode.NotFound)
                    return@get
                }
                try {
                    val body = invoke(dao, function, args)
                    recording.tablesRead().takeIf { it.isNotEmpty() }
                        ?.let { call.response.header(ROWS_HEADER, "/rows?tables=" + it.joinToString(",")) }
                    call.respondText(body, ContentType.Application.Json)
                } catch (e: IllegalArgumentException) {
                    call.respondText(e.message ?: "Bad request", status = HttpStatusCode.BadRequest)
                }
            }
            get("/rows") {
                val names = call.parameters["tables"].orEmpty().split(",").mapNotNull { tables[it.lowercase()] }
                call.respondText(withContext(Dispatchers.IO) { rowsOf(names) }, ContentType.Application.Json)
            }
        }
    }

    fun start(): StubServer = apply { engine.start(wait = false) }

    fun stop() = engine.stop(100, 1000)

    private fun daoFor(name: String, db: Database): Any? = runCatching {
        Class.forName("com.mineza.core.db.dao.${name}_JdbcImpl").constructors
            .first { it.parameterCount == 1 }.newInstance(db)
    }.getOrNull()

    /** The server's database as one request sees it: notes the SQL of each statement prepared. */
    private inner class RecordingDatabase : Database(db.url) {
        private val prepared = ConcurrentLinkedQueue<String>()

        override fun openConnection(): Connection {
            val con = super.openConnection()
            return Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Connection::class.java)) { _, method, args ->
                if (method.name == "prepareStatement") prepared += args[0] as String
                try {
                    method.invoke(con, *args.orEmpty())
                } catch (e: InvocationTargetException) {
                    throw e.targetException
                }
            } as Connection
        }

        fun tablesRead(): List<String> = prepared.flatMap { sql ->
            READ.findAll(sql).mapNotNull { tables[it.groupValues[1].lowercase()] }.toList()
        }.distinct()
    }

    /** Every row of [names], each a JSON object under its column names. */
    private fun rowsOf(names: List<String>): String = db.openConnection().use { con ->
        JsonArray(names.flatMap { table ->
            con.prepareStatement("SELECT * FROM $table").use { stmt ->
                stmt.executeQuery().use { rs ->
                    buildList {
                        while (rs.next()) add(JsonObject((1..rs.metaData.columnCount).associate { i ->
                            rs.metaData.getColumnName(i) to when (val value = rs.getObject(i)) {
                                null -> JsonNull
                                is Boolean -> JsonPrimitive(value)
                                is Number -> JsonPrimitive(value)
                                else -> JsonPrimitive(value.toString())
                            }
                        }))
                    }
                }
            }
        }).toString()
    }

    private fun findFunction(dao: Any, name: String, argCount: Int): KFunction<*>? =
        dao::class.memberFunctions.firstOrNull { it.name == name && it.valueParameters.size == argCount }

    private fun contractNames(dao: Any, function: KFunction<*>): List<String?> =
        dao::class.allSuperclasses.filter { it.isAbstract }.asSequence()
            .flatMap { it.memberFunctions }
            .firstOrNull { it.name == function.name && it.valueParameters.size == function.valueParameters.size }
            ?.valueParameters?.map { it.name } ?: function.valueParameters.map { it.name }

    private suspend fun invoke(dao: Any, function: KFunction<*>, args: List<Pair<String, String>>): String {
        val names = contractNames(dao, function)
        val values = function.valueParameters.mapIndexed { i, param ->
            val text = args.firstOrNull { it.first == names[i] }?.second
                ?: throw IllegalArgumentException("Missing parameter ${names[i]}")
            param to json.decodeFromString(serializer(param.type), text)
        }.toMap()
        val result = function.callSuspendBy(mapOf(function.instanceParameter!! to dao) + values)
        val returnType = function.returnType
        return when (result) {
            is Flow<*> -> encode(returnType.arguments[0].type!!, result.first())
            is PagingSource<*, *> -> {
                @Suppress("UNCHECKED_CAST")
                val page = (result as PagingSource<Int, Any>)
                    .load(PagingSource.LoadParams.Refresh(null, Int.MAX_VALUE, false))
                val rows = (page as? PagingSource.LoadResult.Page<Int, Any>)?.data ?: emptyList()
                val itemType = returnType.arguments[1].type!!
                json.encodeToString(kotlinx.serialization.builtins.ListSerializer(serializer(itemType)), rows)
            }
            else -> encode(returnType, result)
        }
    }

    private fun encode(type: KType, value: Any?): String =
        if (type.classifier == Unit::class) "" else json.encodeToString(serializer(type), value)

    private companion object {
        val READ = Regex("""\b(?:FROM|JOIN)\s+(\w+)""", RegexOption.IGNORE_CASE)
    }
}
