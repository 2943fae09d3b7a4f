package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.db.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.ext.mapRows
import com.mineza.door.paging.PagingSourceBase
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
            2 -> "INSERT INTO Message (messageUid, messageSenderPersonUid, messageToEntityUid, messageText, messageTimestamp, messageLct) VALUES(COALESCE(?,nextval('Message_messageUid_seq')), ?, ?, ?, ?, ?)" +
                    if(returnsId) " RETURNING messageUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        override fun bind(stmt: PreparedStatement, entity: Message) {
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

    override suspend fun insert(message: Message) {
        _insertAdapterMessage_.insertAsync(message)
    }

    override fun findMessages(uid: Long, accountPersonUid: Long): PagingSource<Int, Message> =
        object : PagingSourceBase<Message>(db, arrayOf("Message")) {
            override suspend fun loadPage(limit: Int, offset: Int): List<Message> =
                DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
                SELECT * FROM Message WHERE messageToEntityUid = ? ORDER BY messageTimestamp DESC LIMIT ? OFFSET ?""",
                    readOnly = true)) { _stmt ->
                    _stmt.setLong(1, uid)
                    _stmt.setInt(2, limit)
                    _stmt.setInt(3, offset)
                    _stmt.executeQuery().use { it.mapRows(Message::class) }
                }

            override suspend fun count(): Int =
                DatabaseHelper.prepareAndUseStatement(db, RawQuery(
                    "SELECT COUNT(*) FROM Message WHERE messageToEntityUid = ?", readOnly = true)) { _stmt ->
                    _stmt.setLong(1, uid)
                    _stmt.executeQuery().use { if (it.next()) it.getInt(1) else 0 }
                }
        }

    /** The channel's messages whose text matches queryBase (SQL LIKE), with their senders' names. */
    override fun findMessagesByQuery(queryBase: String, channelUid: Long): PagingSource<Int, MessageSearchResult> =
        object : PagingSourceBase<MessageSearchResult>(db, arrayOf("Message", "Person")) {
            val sql = """
            SELECT Message.*, Person.firstNames, Person.lastName
              FROM Message
                   LEFT JOIN Person ON Person.personUid = Message.messageSenderPersonUid
             WHERE Message.messageToEntityUid = ?
               AND Message.messageText LIKE ?
            """

            override suspend fun loadPage(limit: Int, offset: Int): List<MessageSearchResult> =
                DatabaseHelper.prepareAndUseStatement(db, RawQuery(
                    "SELECT * FROM ($sql) AS _PagingData ORDER BY messageTimestamp DESC LIMIT ? OFFSET ?", readOnly = true)) { _stmt ->
                    _stmt.setLong(1, channelUid)
                    _stmt.setString(2, queryBase)
                    _stmt.setInt(3, limit)
                    _stmt.setInt(4, offset)
                    _stmt.executeQuery().use { it.mapRows(MessageSearchResult::class) }
                }

            override suspend fun count(): Int =
                DatabaseHelper.prepareAndUseStatement(db, RawQuery("SELECT COUNT(*) FROM ($sql) AS _PagingCount", readOnly = true)) { _stmt ->
                    _stmt.setLong(1, channelUid)
                    _stmt.setString(2, queryBase)
                    _stmt.executeQuery().use { if (it.next()) it.getInt(1) else 0 }
                }
        }
}
