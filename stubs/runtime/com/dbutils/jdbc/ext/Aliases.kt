// Stand-in for the maker's database runtime (not served anywhere): the names that the DAOs call
// it by in this package, handed on to the one implementation in com.mineza.door. See README, "stubs/".
package com.dbutils.jdbc.ext

import java.sql.ResultSet

fun <R> mapResult(resultSet: ResultSet, mapper: (ResultSet) -> R): R = com.mineza.door.ext.mapResult(resultSet, mapper)

fun <R> mapFirstOrDefault(resultSet: ResultSet, default: R, mapper: (ResultSet) -> R): R =
    com.mineza.door.ext.mapFirstOrDefault(resultSet, default, mapper)

fun <R> mapRows(resultSet: ResultSet, mapper: (ResultSet) -> R): List<R> = com.mineza.door.ext.mapRows(resultSet, mapper)
