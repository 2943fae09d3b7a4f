// Stand-in for the maker's database runtime (not served anywhere): binding a statement's arguments.
// See README, "stubs/".
package com.mineza.door

import java.sql.PreparedStatement

/** Binds [args] to the statement's placeholders; by default in order, from index 1. */
interface StatementBinder {
    fun bind(statement: PreparedStatement, args: List<Any?>) {
        args.forEachIndexed { i, arg -> statement.setObject(i + 1, arg) }
    }
}
