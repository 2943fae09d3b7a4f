package com.mineza.core.db.dao

/**
 * The inserts every entity DAO offers: each returns the uid of the row it stored.
 */
interface BaseDao<T> {

    fun insert(entity: T): Long

    /**
     * Suspending counterpart of insert with the same result. It can be called only from a
     * coroutine.
     */
    suspend fun insertAsync(entity: T): Long
}
