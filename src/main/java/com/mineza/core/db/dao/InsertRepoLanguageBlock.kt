package com.mineza.core.db.dao

import com.mineza.lib.db.entities.Language

/**
 * Inserts the language through the repository's local DAO and gives its uid.
 */
internal class InsertRepoLanguageBlock(private val repo: LanguageDao_Repo, private val entity: Language) : suspend () -> Long {
    /**
     * Returns the delegate's insert result unchanged, as the new row's uid.
     */
    override suspend fun invoke(): Long = repo.delegate.insert(entity)
}
