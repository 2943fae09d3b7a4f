/*
 * Declares the StateContentEntity DAO type, with behaviour inherited from BaseDao.
 */
package com.mineza.core.db.dao

import com.mineza.model.db.entities.StateContentEntity

abstract class StateContentDao : BaseDao<StateContentEntity>
