// Stand-in for the maker's database runtime (not served anywhere): queries as live flows.
// See README, "stubs/".
package com.mineza.door.flow

import com.mineza.door.db.Database
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * A cold flow: when collected it runs [query] and emits its value, then runs it again after each
 * change to one of [tables] (changes that come while a query runs are taken together).
 */
class LiveDataQuery<T>(db: Database, tables: Array<String>, query: suspend () -> T) : Flow<T> by flow({
    val changed = Channel<Unit>(Channel.CONFLATED)
    changed.trySend(Unit)
    val listener = db.addChangeListener(tables) { changed.trySend(Unit) }
    try {
        for (change in changed) emit(query())
    } finally {
        db.removeChangeListener(listener)
    }
}) {
    companion object {
        /** As the constructor; [query] is handed the database to run on. */
        fun <T> create(_db: Database, _tableNames: Array<String>, query: suspend (Database) -> T): Flow<T> =
            LiveDataQuery(_db, _tableNames) { query(_db) }

        fun <T> createFlow(db: Database, tables: Array<String>, query: suspend () -> T): Flow<T> =
            LiveDataQuery(db, tables, query)

        fun <T> queryFlow(db: Database, tables: Array<String>, query: suspend () -> T): Flow<T> =
            LiveDataQuery(db, tables, query)

        fun <T> observeQuery(db: Database, tables: Array<String>, query: suspend () -> T): Flow<T> =
            LiveDataQuery(db, tables, query)
    }
}

fun <T> Database.doorFlow(tables: Array<String>, query: suspend () -> T): Flow<T> =
    LiveDataQuery(this, tables, query)

fun <T> Database.createFlow(tables: Array<String>, query: suspend () -> T): Flow<T> =
    LiveDataQuery(this, tables, query)
