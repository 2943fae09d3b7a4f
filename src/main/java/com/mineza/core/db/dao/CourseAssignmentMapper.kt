/*
 * Turns one row of a joined query into a CourseAssignment, with an optional CourseBlock built from
 * the cb columns of the same row. Every ca column is read and copied straight into a new
 * CourseAssignment. The cb columns are read one by one while the code counts how many were SQL
 * NULL, and the block object is built only if that count is below the full set. No cursor movement
 * happens here, so the caller must position the row first.
 */
package com.mineza.core.db.dao

import com.mineza.model.db.entities.CourseAssignment
import com.mineza.shared.db.entities.CourseBlock
import java.sql.ResultSet

/**
 * Serves as a (ResultSet) -> CourseAssignment function, but it reads from the ResultSet given to
 * the constructor, so that result set must be the one the caller is iterating.
 */
internal class CourseAssignmentMapper(private val resultSet: ResultSet) : (ResultSet) -> CourseAssignment
{
    // Reads only the current row and returns a new CourseAssignment on each call, so the caller
    // advances the cursor between calls.
    override fun invoke(_resultSet: ResultSet): CourseAssignment  {
        // For these primitive getters JDBC returns 0 or false when the column is SQL NULL, so a
        // missing ca value arrives as zero rather than null; only the getString columns stay null.
        val caUid = resultSet.getLong("caUid")
        val caTitle = resultSet.getString("caTitle")
        val caDescription = resultSet.getString("caDescription")
        val caGroupUid = resultSet.getLong("caGroupUid")
        val caActive = resultSet.getBoolean("caActive")
        val caClassCommentEnabled = resultSet.getBoolean("caClassCommentEnabled")
        val caPrivateCommentsEnabled = resultSet.getBoolean("caPrivateCommentsEnabled")
        val caCompletionCriteria = resultSet.getInt("caCompletionCriteria")
        val caRequireFileSubmission = resultSet.getBoolean("caRequireFileSubmission")
        val caFileType = resultSet.getInt("caFileType")
        val caSizeLimit = resultSet.getInt("caSizeLimit")
        val caNumberOfFiles = resultSet.getInt("caNumberOfFiles")
        val caSubmissionPolicy = resultSet.getInt("caSubmissionPolicy")
        val caMarkingType = resultSet.getInt("caMarkingType")
        val caRequireTextSubmission = resultSet.getBoolean("caRequireTextSubmission")
        val caTextLimitType = resultSet.getInt("caTextLimitType")
        val caTextLimit = resultSet.getInt("caTextLimit")
        val caXObjectUid = resultSet.getLong("caXObjectUid")
        val caClazzUid = resultSet.getLong("caClazzUid")
        val caPeerReviewerCount = resultSet.getInt("caPeerReviewerCount")
        val caLocalChangeSeqNum = resultSet.getLong("caLocalChangeSeqNum")
        val caMasterChangeSeqNum = resultSet.getLong("caMasterChangeSeqNum")
        val caLastChangedBy = resultSet.getInt("caLastChangedBy")
        val caLct = resultSet.getLong("caLct")
        // Counts null block columns; the block is only attached when at least one is present
        var nullIsNullCount = 0
        // wasNull reports on the column read just before it, so each check must follow its own
        // getter directly; putting another read between a getter and its check would count the
        // wrong column.
        val cbUid = resultSet.getLong("cbUid").also { if(resultSet.wasNull()) nullIsNullCount++ }
        val cbType = resultSet.getInt("cbType").also { if(resultSet.wasNull()) nullIsNullCount++ }
        val cbIndentLevel = resultSet.getInt("cbIndentLevel").also { if(resultSet.wasNull()) nullIsNullCount++ }
        val cbModuleParentBlockUid = resultSet.getLong("cbModuleParentBlockUid").also { if(resultSet.wasNull()) nullIsNullCount++ }
        val cbTitle = resultSet.getString("cbTitle").also { if(resultSet.wasNull()) nullIsNullCount++ }
        val cbDescription = resultSet.getString("cbDescription").also { if(resultSet.wasNull()) nullIsNullCount++ }
        val cbCompletionCriteria = resultSet.getInt("cbCompletionCriteria").also { if(resultSet.wasNull()) nullIsNullCount++ }
        val cbHideUntilDate = resultSet.getLong("cbHideUntilDate").also { if(resultSet.wasNull()) nullIsNullCount++ }
        val cbDeadlineDate = resultSet.getLong("cbDeadlineDate").also { if(resultSet.wasNull()) nullIsNullCount++ }
        val cbLateSubmissionPenalty = resultSet.getInt("cbLateSubmissionPenalty").also { if(resultSet.wasNull()) nullIsNullCount++ }
        val cbGracePeriodDate = resultSet.getLong("cbGracePeriodDate").also { if(resultSet.wasNull()) nullIsNullCount++ }
        val cbMaxPoints = resultSet.getInt("cbMaxPoints").also { if(resultSet.wasNull()) nullIsNullCount++ }
        val cbMinPoints = resultSet.getInt("cbMinPoints").also { if(resultSet.wasNull()) nullIsNullCount++ }
        val cbIndex = resultSet.getInt("cbIndex").also { if(resultSet.wasNull()) nullIsNullCount++ }
        val cbClazzUid = resultSet.getLong("cbClazzUid").also { if(resultSet.wasNull()) nullIsNullCount++ }
        val cbActive = resultSet.getBoolean("cbActive").also { if(resultSet.wasNull()) nullIsNullCount++ }
        val cbHidden = resultSet.getBoolean("cbHidden").also { if(resultSet.wasNull()) nullIsNullCount++ }
        val cbEntityUid = resultSet.getLong("cbEntityUid").also { if(resultSet.wasNull()) nullIsNullCount++ }
        val cbLct = resultSet.getLong("cbLct").also { if(resultSet.wasNull()) nullIsNullCount++ }
        // 19 is the number of cb columns read above, so adding or removing a block column without
        // changing it breaks this test. Example: a row whose join found no block has all 19 NULL,
        // the count reaches 19 and block stays unset; a row with only cbTitle non-null counts 18
        // and still gets a block.
        val cbAllNull = (nullIsNullCount == (19))
        val ret = CourseAssignment()
        ret.caUid = caUid
        ret.caTitle = caTitle
        ret.caDescription = caDescription
        ret.caGroupUid = caGroupUid
        ret.caActive = caActive
        ret.caClassCommentEnabled = caClassCommentEnabled
        ret.caPrivateCommentsEnabled = caPrivateCommentsEnabled
        ret.caCompletionCriteria = caCompletionCriteria
        ret.caRequireFileSubmission = caRequireFileSubmission
        ret.caFileType = caFileType
        ret.caSizeLimit = caSizeLimit
        ret.caNumberOfFiles = caNumberOfFiles
        ret.caSubmissionPolicy = caSubmissionPolicy
        ret.caMarkingType = caMarkingType
        ret.caRequireTextSubmission = caRequireTextSubmission
        ret.caTextLimitType = caTextLimitType
        ret.caTextLimit = caTextLimit
        ret.caXObjectUid = caXObjectUid
        ret.caClazzUid = caClazzUid
        ret.caPeerReviewerCount = caPeerReviewerCount
        ret.caLocalChangeSeqNum = caLocalChangeSeqNum
        ret.caMasterChangeSeqNum = caMasterChangeSeqNum
        ret.caLastChangedBy = caLastChangedBy
        ret.caLct = caLct
        // When the block is built, columns that were NULL end up as 0, false or null in the
        // CourseBlock, exactly as the getters returned them.
        if(!(cbAllNull)) {
            ret.block = CourseBlock() .also{
            it.cbUid = cbUid
            it.cbType = cbType
            it.cbIndentLevel = cbIndentLevel
            it.cbModuleParentBlockUid = cbModuleParentBlockUid
            it.cbTitle = cbTitle
            it.cbDescription = cbDescription
            it.cbCompletionCriteria = cbCompletionCriteria
            it.cbHideUntilDate = cbHideUntilDate
            it.cbDeadlineDate = cbDeadlineDate
            it.cbLateSubmissionPenalty = cbLateSubmissionPenalty
            it.cbGracePeriodDate = cbGracePeriodDate
            it.cbMaxPoints = cbMaxPoints
            it.cbMinPoints = cbMinPoints
            it.cbIndex = cbIndex
            it.cbClazzUid = cbClazzUid
            it.cbActive = cbActive
            it.cbHidden = cbHidden
            it.cbEntityUid = cbEntityUid
            it.cbLct = cbLct
        }
        }
        // When every cb column was NULL, block keeps whatever value CourseAssignment() gives it.
        return ret
    }

}
