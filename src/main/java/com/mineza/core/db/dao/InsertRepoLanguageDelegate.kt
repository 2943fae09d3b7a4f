/*
 * Inserts the language through the repository's delegate, blocking the caller until insertBlocking
 * returns its Long.
 */
package com.mineza.core.db.dao

import com.mineza.lib.db.entities.Language

/**
 * Blocking form of InsertRepoLanguageBlock.
 */
internal class InsertRepoLanguageDelegate(private val repo: LanguageDao_Repo, private val entity: Language) : () -> Long {
    override fun invoke(): Long = repo.delegate.insertBlocking(entity)
}
