// Stand-in for the maker's database runtime (not served anywhere): reading result sets.
// See README, "stubs/".
package com.mineza.door.ext

import java.sql.PreparedStatement
import java.sql.ResultSet
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.full.createInstance
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.javaType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName

suspend fun executeQueryAsync(statement: PreparedStatement): ResultSet =
    withContext(Dispatchers.IO) { statement.executeQuery() }

fun <R> mapResult(resultSet: ResultSet, mapper: (ResultSet) -> R): R = resultSet.use { mapper(it) }

fun <R> mapFirstOrDefault(resultSet: ResultSet, default: R, mapper: (ResultSet) -> R): R =
    resultSet.use { if (it.next()) mapper(it) else default }

fun <R> mapRows(resultSet: ResultSet, mapper: (ResultSet) -> R): List<R> =
    buildList { while (resultSet.next()) add(mapper(resultSet)) }

inline fun <R> ResultSet.useResults(block: (ResultSet) -> R): R = use(block)

inline fun <R> ResultSet.mapNextRow(block: (ResultSet) -> R): R? = if (next()) block(this) else null

/**
 * Maps every row onto a new [kClass] (built with no arguments): each `var` property takes the
 * column of its name, or of its @SerialName (compared without case); a property whose type is a
 * class with a no-argument constructor is filled the same way from the same row, and left null when
 * none of its columns holds a value.
 */
fun <T : Any> ResultSet.mapRows(kClass: KClass<T>): List<T> {
    val columns = (1..metaData.columnCount).associateBy { metaData.getColumnLabel(it).lowercase() }
    return buildList { while (next()) add(mapRow(kClass, columns).first) }
}

private fun <T : Any> ResultSet.mapRow(kClass: KClass<T>, columns: Map<String, Int>): Pair<T, Boolean> {
    val entity = kClass.createInstance()
    var anyValue = false
    kClass.memberProperties.filterIsInstance<KMutableProperty1<T, Any?>>().forEach { prop ->
        val name = prop.findAnnotation<SerialName>()?.value ?: prop.name
        val column = columns[name.lowercase()]
        val type = prop.returnType.javaType
        if (column != null) {
            val value: Any? = when (type) {
                java.lang.Long.TYPE, java.lang.Long::class.java -> getLong(column)
                Integer.TYPE, Integer::class.java -> getInt(column)
                java.lang.Boolean.TYPE, java.lang.Boolean::class.java -> getBoolean(column)
                java.lang.Float.TYPE, java.lang.Float::class.java -> getFloat(column)
                java.lang.Double.TYPE, java.lang.Double::class.java -> getDouble(column)
                java.lang.Byte.TYPE, java.lang.Byte::class.java -> getByte(column)
                else -> getString(column)
            }
            if (wasNull()) {
                if (prop.returnType.isMarkedNullable) prop.set(entity, null)
            } else {
                anyValue = true
                prop.set(entity, value)
            }
        } else if (type is Class<*> && !type.name.startsWith("java.") && type.constructors.any { it.parameterCount == 0 }) {
            val (nested, nestedValue) = mapRow(type.kotlin, columns)
            if (nestedValue) {
                anyValue = true
                prop.set(entity, nested)
            }
        }
    }
    return entity to anyValue
}
