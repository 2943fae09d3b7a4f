package com.mineza.core.db.dao

import common.paging.PagedQuery
import com.mineza.lib.db.composites.MessageSearchResult
import com.mineza.lib.db.entities.Message

abstract class MessageDao {

    abstract fun findMessages(uid: Long, accountPersonUid: Long): PagedQuery<Int, Message>

    /**
     * Declared without a return value, so callers get no generated uid back.
     */
    abstract suspend fun insert(message: Message)

    abstract fun findMessagesByQuery(queryBase: String, channelUid: Long): PagedQuery<Int, MessageSearchResult>
}
