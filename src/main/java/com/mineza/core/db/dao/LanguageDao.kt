package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.lib.db.entities.Language

/**
 * Languages.
 */
abstract class LanguageDao {
    /**
     * insert and insertBlocking both return the Long that the repository blocks pass on as the
     * uid.
     */
    abstract suspend fun insert(entity: Language): Long

    abstract fun insertBlocking(entity: Language): Long

    /** Languages whose name matches (SQL LIKE); sortOrder 1/2 by name, 3/4 by ISO 639-1, 5/6 by ISO 639-2, odd ascending. */
    abstract fun findLanguagesAsSource(name: String, sortOrder: Int): PagingSource<Int, Language>

    abstract suspend fun replaceList(entityList: List<Language>)
}
