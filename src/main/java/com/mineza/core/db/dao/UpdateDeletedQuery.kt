package com.mineza.core.db.dao

import java.sql.PreparedStatement

/**
 * Binds the soft-delete update (deleted, lct, uid) and runs it.
 */
internal class UpdateDeletedQuery(private val deleted: Boolean, private val lct: Long, private val uid: Long) : suspend (PreparedStatement) -> Unit {
    override suspend fun invoke(statement: PreparedStatement) {
        // Bound in the order deleted, lct, uid. The statement's placeholders must follow that
        // order.
        statement.setBoolean(1, deleted)
        statement.setLong(2, lct)
        statement.setLong(3, uid)
        statement.executeUpdate()
    }
}
