package com.mineza.core.db.dao


/**
 * Sets the items' status through the repository's local DAO.
 */
internal class UpdateDeletedItemStatusRepoLambda(private val repo: DeletedItemDao_Repo, private val list: List<Long>, private val status: Int,
        private val lastModTime: Long) : suspend () -> Unit {
    /**
     * Passes list, status and lastModTime to markListDeleted in that order.
     */
    override suspend fun invoke() = repo.localDao.markListDeleted(list, status, lastModTime)
}
