/*
 * Declares the abstract DAO type for ContentCategory, implementing BaseDao.
 */
package com.mineza.core.db.dao

import com.mineza.lib.db.entities.ContentCategory

abstract class ContentCategoryDao : BaseDao<ContentCategory>  {

}
