// Stand-in for the maker's database runtime (not served anywhere): the names that the DAOs call
// it by in this package, handed on to the one implementation in com.mineza.door. See README, "stubs/".
package com.mineza.database.flow

import com.mineza.door.db.Database
import kotlinx.coroutines.flow.Flow

typealias LiveDataQuery<T> = com.mineza.door.flow.LiveDataQuery<T>

fun <T> Database.createFlow(tables: Array<String>, query: suspend () -> T): Flow<T> = LiveDataQuery(this, tables, query)
