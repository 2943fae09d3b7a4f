package com.mineza.core.db.dao

import com.mineza.door.database.Database
import com.mineza.door.RawQuery
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.paging.PagingSourceBase
import com.mineza.lib.db.entities.SubmitterInfo
import java.sql.PreparedStatement

/**
 * Pages the members of the assignment's course who hold clazzMemberRole, with their names matching
 * searchQuery (SQL LIKE), ordered by name ("desc" for descending).
 */
internal class SubmitterSummaryFactory(private val dao: ClazzAssignmentDao_JdbcImpl, private val assignmentUid: Long,
        private val missingPersonsLimit: Long, private val accountPersonUid: Long, private val searchQuery: String,
        private val sortOrder: String, private val clazzMemberRole: Int, db: Database, tables: Array<String>)
        : PagingSourceBase<SubmitterInfo>(db, tables) {

    private val sql = """
        SELECT Person.personUid AS submitterUid,
               Person.firstNames || ' ' || Person.lastName AS name,
               PersonPicture.personPictureThumbnailUri AS pictureUri,
               NULL AS latestPrivateComment,
               0 AS fileSubmissionStatus
          FROM ClazzEnrolment
               JOIN Person ON Person.personUid = ClazzEnrolment.clazzEnrolmentPersonUid
               LEFT JOIN PersonPicture ON PersonPicture.personPictureUid = Person.personUid
         WHERE ClazzEnrolment.clazzEnrolmentClazzUid =
               (SELECT caClazzUid FROM ClazzAssignment WHERE caUid = ?)
           AND ClazzEnrolment.clazzEnrolmentRole = ?
           AND Person.firstNames || ' ' || Person.lastName LIKE ?
    """

    private fun bindFilter(stmt: PreparedStatement) {
        stmt.setLong(1, assignmentUid)
        stmt.setInt(2, clazzMemberRole)
        stmt.setString(3, searchQuery)
    }

    override suspend fun loadPage(limit: Int, offset: Int): List<SubmitterInfo> =
        DatabaseHelper.prepareAndUseStatement(dao.database, RawQuery("SELECT * FROM ($sql) AS _PagingData " +
            "ORDER BY name " + (if (sortOrder == "desc") "DESC" else "ASC") + " LIMIT ? OFFSET ?", readOnly = true)) {
            bindFilter(it)
            it.setInt(4, limit)
            it.setInt(5, offset)
            it.executeQuery().use { rs -> buildList { while (rs.next()) add(SubmitterRowMapper(rs)(rs)) } }
        }

    override suspend fun count(): Int =
        DatabaseHelper.prepareAndUseStatement(dao.database, RawQuery("SELECT COUNT(*) FROM ($sql) AS _PagingCount", readOnly = true)) {
            bindFilter(it)
            it.executeQuery().use { rs -> if (rs.next()) rs.getInt(1) else 0 }
        }
}
