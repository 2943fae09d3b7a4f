/*
 * Declares the abstract DAO type for ContentCategorySchema, implementing BaseDao.
 */
package com.mineza.core.db.dao

import com.mineza.lib.db.entities.ContentCategorySchema

abstract class ContentCategorySchemaDao : BaseDao<ContentCategorySchema>
