/*
 * Produces the debug log text, naming db and function, when the fetch behind
 * findRequestsForUserAsFlow fails.
 */
package com.mineza.core.db.dao

import com.mineza.door.Database

class FindRequestsForUserAsFlowLogMessage(
    private val db: Database,
    private val function: String,
) : () -> String
{
    override fun invoke(): String {
        return "$db: repoHttpRequestWithFallback: exception for $function"
    }

}
