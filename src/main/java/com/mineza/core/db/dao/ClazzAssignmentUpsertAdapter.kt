/*
 * Gives the same 24-column insert a replace-on-conflict form for each database type. It inherits
 * bind unchanged, so the placeholder order of both statements must match
 * ClazzAssignmentInsertAdapter's.
 */
package com.mineza.core.db.dao

import com.mineza.door.database.Database

/**
 * Upserts ClazzAssignment rows: a row whose caUid exists is replaced. Binds as the insert adapter.
 */
internal class ClazzAssignmentUpsertAdapter(database: Database) : ClazzAssignmentInsertAdapter(database) {

    /**
     * Type 1 uses INSERT OR REPLACE, which on a uniqueness conflict removes the old row and
     * inserts the new one whole. Other dbType values throw IllegalArgumentException.
     */
    override fun getInsertSql(returnsId: Boolean): String = when(dbType()) {
        1 -> "INSERT OR REPLACE INTO ClazzAssignment (caUid, caTitle, caDescription, caGroupUid, caActive, caClassCommentEnabled, caPrivateCommentsEnabled, caCompletionCriteria, caRequireFileSubmission, caFileType, caSizeLimit, caNumberOfFiles, caSubmissionPolicy, caMarkingType, caRequireTextSubmission, caTextLimitType, caTextLimit, caXObjectUid, caClazzUid, caPeerReviewerCount, caLocalChangeSeqNum, caMasterChangeSeqNum, caLastChangedBy, caLct) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
        // When caUid already exists, type 2 updates every non-key column from excluded, the row
        // that failed to insert. Example: binding caUid 5 over an existing row 5 overwrites its 23
        // other columns. caUid 0 is bound as NULL and COALESCE draws a fresh key from the
        // sequence, so there is no conflict and a plain insert results.
        2 -> "INSERT INTO ClazzAssignment (caUid, caTitle, caDescription, caGroupUid, caActive, caClassCommentEnabled, caPrivateCommentsEnabled, caCompletionCriteria, caRequireFileSubmission, caFileType, caSizeLimit, caNumberOfFiles, caSubmissionPolicy, caMarkingType, caRequireTextSubmission, caTextLimitType, caTextLimit, caXObjectUid, caClazzUid, caPeerReviewerCount, caLocalChangeSeqNum, caMasterChangeSeqNum, caLastChangedBy, caLct) VALUES(COALESCE(?,nextval('ClazzAssignment_caUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ON CONFLICT (caUid) DO UPDATE SET caTitle = excluded.caTitle, caDescription = excluded.caDescription, caGroupUid = excluded.caGroupUid, caActive = excluded.caActive, caClassCommentEnabled = excluded.caClassCommentEnabled, caPrivateCommentsEnabled = excluded.caPrivateCommentsEnabled, caCompletionCriteria = excluded.caCompletionCriteria, caRequireFileSubmission = excluded.caRequireFileSubmission, caFileType = excluded.caFileType, caSizeLimit = excluded.caSizeLimit, caNumberOfFiles = excluded.caNumberOfFiles, caSubmissionPolicy = excluded.caSubmissionPolicy, caMarkingType = excluded.caMarkingType, caRequireTextSubmission = excluded.caRequireTextSubmission, caTextLimitType = excluded.caTextLimitType, caTextLimit = excluded.caTextLimit, caXObjectUid = excluded.caXObjectUid, caClazzUid = excluded.caClazzUid, caPeerReviewerCount = excluded.caPeerReviewerCount, caLocalChangeSeqNum = excluded.caLocalChangeSeqNum, caMasterChangeSeqNum = excluded.caMasterChangeSeqNum, caLastChangedBy = excluded.caLastChangedBy, caLct = excluded.caLct" +
                if(returnsId) " RETURNING caUid" else ""
        else -> throw IllegalArgumentException("Unsupported db type")
    }
}
