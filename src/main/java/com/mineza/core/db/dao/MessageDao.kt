/*
 * Message access contract: paged messages by uid and accountPersonUid, a suspend insert, and paged
 * MessageSearchResult matches for queryBase within one channel.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.lib.db.composites.MessageSearchResult
import com.mineza.lib.db.entities.Message

abstract class MessageDao {

    abstract fun findMessages(uid: Long, accountPersonUid: Long): PagingSource<Int, Message>

    abstract suspend fun insert(message: Message)

    abstract fun findMessagesByQuery(queryBase: String, channelUid: Long): PagingSource<Int, MessageSearchResult>
}
