/*
 * Turns one result set row into a new SubmitterInfo by reading five columns by name.
 */
package com.mineza.core.db.dao

import com.mineza.lib.db.entities.SubmitterInfo
import java.sql.ResultSet

internal class SubmitterRowMapper(private val resultSet: ResultSet):(ResultSet) -> SubmitterInfo {

    // Values are read from the captured result set, not from the argument.
    override fun invoke(row: ResultSet): SubmitterInfo {
        // Column labels must match these names exactly. A SQL NULL reads as 0 from getLong and
        // getInt, and as null from getString.
        val submitterUid = resultSet.getLong("submitterUid")
        val name = resultSet.getString("name")
        val pictureUri = resultSet.getString("pictureUri")
        val latestPrivateComment = resultSet.getString("latestPrivateComment")
        val fileSubmissionStatus = resultSet.getInt("fileSubmissionStatus")

        return SubmitterInfo().apply {
                this.submitterUid = submitterUid
                this.name = name
                this.pictureUri = pictureUri
                this.latestPrivateComment = latestPrivateComment
                this.fileSubmissionStatus = fileSubmissionStatus
        }
    }
}
