/*
 * Declares ContentEntryImportJob storage: upsert returning a Long, and a lookup by uid whose
 * result is non-null.
 */
package com.mineza.core.db.dao

import com.mineza.models.db.entities.ContentEntryImportJob

abstract class ContentEntryImportJobDao {

    abstract suspend fun upsert(importJob: ContentEntryImportJob): Long

    abstract suspend fun findByUid(uid: Long): ContentEntryImportJob


}
