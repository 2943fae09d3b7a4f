/*
 * Abstract DAO type for ContentEntryPicture, adding nothing beyond BaseDao.
 */
package com.mineza.core.db.dao

import com.mineza.data.db.entities.ContentEntryPicture

abstract class ContentEntryPictureDao : BaseDao<ContentEntryPicture>
{

}
