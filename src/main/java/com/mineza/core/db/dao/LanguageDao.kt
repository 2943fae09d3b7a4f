package com.mineza.core.db.dao

import com.mineza.lib.db.entities.Language

/**
 * Languages.
 */
abstract class LanguageDao {
    abstract suspend fun insert(entity: Language): Long

    abstract fun insertBlocking(entity: Language): Long
}
