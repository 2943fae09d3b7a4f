package com.mineza.core.db.dao

import com.mineza.lib.db.entities.LeavingReason

/**
 * Declares no members of its own; every operation comes from BaseDao.
 */
abstract class LeavingReasonDao: BaseDao<LeavingReason>
