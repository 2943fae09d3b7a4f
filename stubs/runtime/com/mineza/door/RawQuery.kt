// Stand-in for the maker's database runtime (not served anywhere): a statement to prepare.
// See README, "stubs/".
package com.mineza.door

/**
 * SQL to run through the statement runners. [hasListParams]: an `IN (?)` placeholder is bound with
 * `setArray`, and the runner expands it into one placeholder per element. [postgreSql], when
 * given, replaces [sql] on PostgreSQL. A statement that is not [readOnly] notifies the tables it
 * writes. [maxRows], [fetchSize] and [queryTimeout] (seconds) are set on the statement; 0 leaves
 * the driver's default.
 */
class RawQuery(
    val sql: String,
    val hasListParams: Boolean = false,
    val maxRows: Int = 0,
    val fetchSize: Int = 0,
    val postgreSql: String? = null,
    val readOnly: Boolean = false,
    val queryTimeout: Int = 30,
)

typealias PreparedStatementConfig = RawQuery
