/*
 * Looks up one ClazzAssignment row by caUid as a suspend function that takes the Database, so it
 * runs against whichever database the caller passes in.
 */
package com.mineza.core.db.dao

import com.mineza.door.database.Database
import com.mineza.door.RawQuery
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.ext.mapRows
import com.mineza.lib.db.entities.ClazzAssignment

/**
 * Reads the assignment by its uid (a blank one when no row has it).
 */
internal class AssignmentFlowBlock(private val assignmentUid: Long, private val accountPersonUid: Long)
        : suspend (Database) -> ClazzAssignment {
    override suspend fun invoke(db: Database): ClazzAssignment =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("SELECT * FROM ClazzAssignment WHERE caUid = ?", readOnly = true)) {
            it.setLong(1, assignmentUid)
            // use closes the result set even when mapping throws.
            it.executeQuery().use { rs -> rs.mapRows(ClazzAssignment::class).firstOrNull() ?: ClazzAssignment() }
        }
}
