/*
 * Abstract DAO type for ContentEntryRelatedEntryJoin, with no members beyond BaseDao.
 */
package com.mineza.core.db.dao

import com.mineza.data.db.entities.ContentEntryRelatedEntryJoin

abstract class ContentEntryRelatedEntryJoinDao : BaseDao<ContentEntryRelatedEntryJoin>
{

}
