/*
 * Turns a ClazzAssignment into one parameterised INSERT. getInsertSql picks the statement text by
 * dbType(), and bind fills its 24 placeholders from the entity's fields in column order. Both
 * override InsertAdapter, which is given the Database. ClazzAssignmentUpsertAdapter keeps this
 * bind with different SQL, so both adapters must list the same columns in the same order.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.database.Database
import com.mineza.lib.db.entities.ClazzAssignment
import java.sql.PreparedStatement

/**
 * Inserts ClazzAssignment rows; a caUid of 0 is bound as NULL so the database gives the key.
 */
internal open class ClazzAssignmentInsertAdapter(database: Database) : InsertAdapter<ClazzAssignment>(database) {

    /**
     * Only dbType 1 and 2 are handled; any other value throws IllegalArgumentException.
     */
    override fun getInsertSql(returnsId: Boolean): String = when(dbType()) {
        1 -> "INSERT INTO ClazzAssignment (caUid, caTitle, caDescription, caGroupUid, caActive, caClassCommentEnabled, caPrivateCommentsEnabled, caCompletionCriteria, caRequireFileSubmission, caFileType, caSizeLimit, caNumberOfFiles, caSubmissionPolicy, caMarkingType, caRequireTextSubmission, caTextLimitType, caTextLimit, caXObjectUid, caClazzUid, caPeerReviewerCount, caLocalChangeSeqNum, caMasterChangeSeqNum, caLastChangedBy, caLct) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
        // For type 2, a NULL first value makes COALESCE fall back to the next value of
        // ClazzAssignment_caUid_seq, and RETURNING caUid is appended only when returnsId is true.
        // Type 1 has no RETURNING clause and ignores returnsId.
        2 -> "INSERT INTO ClazzAssignment (caUid, caTitle, caDescription, caGroupUid, caActive, caClassCommentEnabled, caPrivateCommentsEnabled, caCompletionCriteria, caRequireFileSubmission, caFileType, caSizeLimit, caNumberOfFiles, caSubmissionPolicy, caMarkingType, caRequireTextSubmission, caTextLimitType, caTextLimit, caXObjectUid, caClazzUid, caPeerReviewerCount, caLocalChangeSeqNum, caMasterChangeSeqNum, caLastChangedBy, caLct) VALUES(COALESCE(?,nextval('ClazzAssignment_caUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" +
                if(returnsId) " RETURNING caUid" else ""
        else -> throw IllegalArgumentException("Unsupported db type")
    }

    override fun bind(stmt: PreparedStatement, entity: ClazzAssignment) {
        // Example: caUid 0 is bound as NULL, so under type 2 the row takes the sequence's next
        // value, while caUid 42 is stored as 42.
        if(entity.caUid == 0L) {
            stmt.setObject(1, null)
        } else {
            stmt.setLong(1, entity.caUid)
        }
        // Positions 2 to 24 follow the column list exactly. A new column must be added to both
        // statements here, to the upsert adapter's statements and to this method.
        stmt.setString(2, entity.caTitle)
        stmt.setString(3, entity.caDescription)
        stmt.setLong(4, entity.caGroupUid)
        // Boolean flags are bound with setBoolean and numeric options with setInt or setLong,
        // matching the entity's field types.
        stmt.setBoolean(5, entity.caActive)
        stmt.setBoolean(6, entity.caClassCommentEnabled)
        stmt.setBoolean(7, entity.caPrivateCommentsEnabled)
        stmt.setInt(8, entity.caCompletionCriteria)
        stmt.setBoolean(9, entity.caRequireFileSubmission)
        stmt.setInt(10, entity.caFileType)
        stmt.setInt(11, entity.caSizeLimit)
        stmt.setInt(12, entity.caNumberOfFiles)
        stmt.setInt(13, entity.caSubmissionPolicy)
        stmt.setInt(14, entity.caMarkingType)
        stmt.setBoolean(15, entity.caRequireTextSubmission)
        stmt.setInt(16, entity.caTextLimitType)
        stmt.setInt(17, entity.caTextLimit)
        stmt.setLong(18, entity.caXObjectUid)
        stmt.setLong(19, entity.caClazzUid)
        stmt.setInt(20, entity.caPeerReviewerCount)
        stmt.setLong(21, entity.caLocalChangeSeqNum)
        stmt.setLong(22, entity.caMasterChangeSeqNum)
        stmt.setInt(23, entity.caLastChangedBy)
        stmt.setLong(24, entity.caLct)
    }
}
