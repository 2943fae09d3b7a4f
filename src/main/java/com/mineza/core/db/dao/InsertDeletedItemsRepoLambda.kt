package com.mineza.core.db.dao


/**
 * Marks the items deleted through the repository's local DAO.
 */
internal class InsertDeletedItemsRepoLambda(private val repo: DeletedItemDao_Repo, private val joinUid: Long, private val timeDeleted: Long,
        private val deletedByPersonUid: Long) : suspend () -> Unit {
    /**
     * Passes joinUid, timeDeleted and deletedByPersonUid to localDao in this same order.
     */
    override suspend fun invoke() = repo.localDao.markItemsDeleted(joinUid, timeDeleted, deletedByPersonUid)
}
