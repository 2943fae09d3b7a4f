/*
 * Builds the Napier error message naming the repository and the failed function, only when Napier
 * invokes it, for the discussion post lookup.
 */
package com.mineza.core.db.dao

import com.mineza.door.DoorDatabaseRepository

internal class FindCourseBlockAndClazzUidByDiscussionPostUidLog(
    private val database: DoorDatabaseRepository,
    private val functionName: String,
) : () -> String {
    override fun invoke(): String {
       return "${database}: repoHttpRequestWithFallback: exception for ${functionName}"
    }
}
