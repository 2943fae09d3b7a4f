// Stand-in for the repositories' server, which is not part of this project (the *_KtorRoute.kt files
// are empty): a small ktor server on loopback that owns its own database, built with this project's
// _JdbcImpl DAOs, and answers GET /XxxDao/method with that DAO method's value as JSON. Used by the
// tests and the README's example. See README, "stubs/".
package com.mineza.stubserver

import androidx.paging.PagingSource
import com.mineza.door.db.Database
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.queryString
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import java.net.URLDecoder
import kotlin.reflect.KFunction
import kotlin.reflect.KType
import kotlin.reflect.full.allSuperclasses
import kotlin.reflect.full.callSuspendBy
import kotlin.reflect.full.instanceParameter
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.full.valueParameters
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

/**
 * Serves [db] on 127.0.0.1:[port]. A request's query parameters are the method's arguments,
 * JSON-encoded, each named as the parameter of the DAO's contract (its abstract class); a missing
 * one is a bad request. A Flow answers its first value; a PagingSource answers all its rows.
 */
class StubServer(val db: Database, val port: Int) {

    private val json = Json { encodeDefaults = true; ignoreUnknownKeys = true }

    private val daos = mutableMapOf<String, Any>()

    private val engine = embeddedServer(CIO, port = port, host = "127.0.0.1") {
        routing {
            get("/{dao}/{method}") {
                val daoName = call.parameters["dao"]!!
                val methodName = call.parameters["method"]!!
                val args = call.request.queryString().split("&").filter { it.isNotEmpty() }.map {
                    val (name, value) = (it.split("=", limit = 2) + "").take(2)
                    URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
                }
                val dao = daoFor(daoName)
                val function = dao?.let { findFunction(it, methodName, args.size) }
                if (function == null) {
                    call.respondText("No $daoName.$methodName", status = HttpStatusCode.NotFound)
                    return@get
                }
                try {
                    call.respondText(invoke(dao, function, args), ContentType.Application.Json)
                } catch (e: IllegalArgumentException) {
                    call.respondText(e.message ?: "Bad request", status = HttpStatusCode.BadRequest)
                }
            }
        }
    }

    fun start(): StubServer = apply { engine.start(wait = false) }

    fun stop() = engine.stop(100, 1000)

    private fun daoFor(name: String): Any? = synchronized(daos) {
        daos.getOrPut(name) {
            runCatching {
                Class.forName("com.mineza.core.db.dao.${name}_JdbcImpl").constructors
                    .first { it.parameterCount == 1 }.newInstance(db)
            }.getOrNull() ?: return null
        }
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
}
