/*
 * Abstract XObjectEntity DAO whose method set comes from the generic BaseDao.
 */
package com.mineza.core.db.dao

import com.mineza.lib.db.entities.XObjectEntity

public abstract class XObjectDao : BaseDao<XObjectEntity>
