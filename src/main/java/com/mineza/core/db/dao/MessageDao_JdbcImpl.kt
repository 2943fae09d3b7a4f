/*
 * Stores messages through an insert adapter and pages a channel's messages, optionally filtered by
 * text, through QueryPagingSource. Each paging query's bind lambda fills its filter placeholders
 * and returns how many it set, so the paging source appends LIMIT and OFFSET after them.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.door.InsertAdapter
import com.mineza.door.db.Database
import com.mineza.lib.db.composites.MessageSearchResult
import com.mineza.lib.db.entities.Message
import java.sql.PreparedStatement

/**
 * JDBC implementation of MessageDao. A channel's messages are those whose messageToEntityUid is the
 * channel's uid; pages come newest first.
 */
class MessageDao_JdbcImpl(val db: Database) : MessageDao() {

    private val _insertAdapterMessage_ = object : InsertAdapter<Message>(db) {
        override fun getInsertSql(returnsId: Boolean): String = when(dbType()) {
            1 -> "INSERT INTO Message (messageUid, messageSenderPersonUid, messageToEntityUid, messageText, messageTimestamp, messageLct) VALUES(?, ?, ?, ?, ?, ?)"
            // In this form a NULL first parameter lets the sequence supply messageUid, and
            // RETURNING is added only when the caller wants the id back; any other dbType throws.
            2 -> "INSERT INTO Message (messageUid, messageSenderPersonUid, messageToEntityUid, messageText, messageTimestamp, messageLct) VALUES(COALESCE(?,nextval('Message_messageUid_seq')), ?, ?, ?, ?, ?)" +
                    if(returnsId) " RETURNING messageUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        override fun bind(stmt: PreparedStatement, entity: Message) {
            // A uid of 0 is bound as SQL NULL so the sequence-backed form generates one; a nonzero
            // uid is inserted as given.
            if(entity.messageUid == 0L) {
                stmt.setObject(1, null)
            } else {
                stmt.setLong(1, entity.messageUid)
            }
            stmt.setLong(2, entity.messageSenderPersonUid)
            stmt.setLong(3, entity.messageToEntityUid)
            stmt.setString(4, entity.messageText)
            stmt.setLong(5, entity.messageTimestamp)
            stmt.setLong(6, entity.messageLct)
        }
    }

    /**
     * The insert runs asynchronously through the adapter, and the uid chosen for the row is not
     * returned to the caller.
     */
    override suspend fun insert(message: Message) {
        _insertAdapterMessage_.insertAsync(message)
    }

    /**
     * Binds one placeholder, so QueryPagingSource puts LIMIT at 2 and OFFSET at 3.
     */
    override fun findMessages(uid: Long, accountPersonUid: Long): PagingSource<Int, Message> =
        QueryPagingSource(db, arrayOf("Message"),
            "SELECT * FROM Message WHERE messageToEntityUid = ? ORDER BY messageTimestamp DESC",
            Message::class, bind = { stmt ->
                stmt.setLong(1, uid)
                1
            })

    /** The channel's messages whose text matches queryBase (SQL LIKE), with their senders' names. */
    override fun findMessagesByQuery(queryBase: String, channelUid: Long): PagingSource<Int, MessageSearchResult> =
        QueryPagingSource(db, arrayOf("Message", "Person"), """
            SELECT Message.*, Person.firstNames, Person.lastName
              FROM Message
                   LEFT JOIN Person ON Person.personUid = Message.messageSenderPersonUid
             WHERE Message.messageToEntityUid = ?
               AND Message.messageText LIKE ?
             ORDER BY Message.messageTimestamp DESC
            """, MessageSearchResult::class, bind = { stmt ->
                stmt.setLong(1, channelUid)
                stmt.setString(2, queryBase)
                2
            })
}
