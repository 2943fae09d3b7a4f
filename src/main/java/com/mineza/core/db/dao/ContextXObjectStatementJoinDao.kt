package com.mineza.core.db.dao

import com.mineza.lib.db.entities.ContextXObjectStatementJoin

/**
 * Abstract DAO for ContextXObjectStatementJoin rows, with members inherited from BaseDao.
 */
abstract class ContextXObjectStatementJoinDao : BaseDao<ContextXObjectStatementJoin>
