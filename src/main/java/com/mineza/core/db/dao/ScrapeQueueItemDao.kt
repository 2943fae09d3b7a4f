/*
 * Declares a DAO for ScrapeQueueItemEntity that adds nothing beyond what BaseDao declares.
 */
package com.mineza.core.db.dao

import com.mineza.model.db.entities.ScrapeQueueItemEntity

public abstract class ScrapeQueueItemDao : BaseDao<ScrapeQueueItemEntity>
