/*
 * Declares the group DAO type, adding no members beyond BaseDao.
 */
package com.mineza.core.db.dao

import com.mineza.model.db.entity.PersonGroupEntity

abstract class PersonGroupDao: BaseDao<PersonGroupEntity>
