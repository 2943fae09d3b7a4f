/*
 * Inserts ContentJob rows by handing both the blocking and the suspending insert to one insert
 * adapter built on the same database.
 */
package com.mineza.core.db.dao

import com.mineza.door.db.Database
import com.mineza.lib.db.entities.ContentJob

/**
 * JDBC implementation of ContentJobDao.
 */
class ContentJobDao_JdbcImpl(val db: Database) : ContentJobDao() {

    private val _insertAdapterContentJob_ = ContentJobDao_JdbcImplInsertAdapter(db)

    override fun insert(entity: ContentJob): Long = _insertAdapterContentJob_.insert(entity)

    override suspend fun insertAsync(entity: ContentJob): Long = _insertAdapterContentJob_.insertAsync(entity)
}
