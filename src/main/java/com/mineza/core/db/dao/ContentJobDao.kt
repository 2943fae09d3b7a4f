package com.mineza.core.db.dao

import com.mineza.lib.db.entities.ContentJob

/**
 * Jobs that import or download content.
 */
abstract class ContentJobDao : BaseDao<ContentJob>
