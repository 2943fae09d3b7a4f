/*
 * Builds, only when invoked, a message naming the repository and the request whose HTTP call
 * failed.
 */
package com.mineza.core.db.dao

import com.mineza.door.Repository

class RepoHttpRequestExceptionMessage(private val repository: Repository,
                                      private val requestName: String): () -> Any {
    override fun invoke(): Any {
        return "$repository: repoHttpRequestWithFallback: exception for $requestName"
    }

}
