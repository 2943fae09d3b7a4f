/*
 * Pages an assignment's submitters from one UNION ALL query: bindFilter fills its five filter
 * placeholders, loadPage wraps the query with ordering, LIMIT and OFFSET, and count wraps it in
 * COUNT(*), so totals and pages share one filter.
 */
package com.mineza.core.db.dao

import com.mineza.door.database.Database
import com.mineza.door.RawQuery
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.paging.PagingSourceBase
import com.mineza.lib.db.entities.SubmitterInfo
import java.sql.PreparedStatement

/**
 * Pages the assignment's submitters, ordered by name ("desc" for descending): for an individual
 * assignment the members of its course who hold clazzMemberRole, with their names matching
 * searchQuery (SQL LIKE); for a group assignment one row a group of its group set (caGroupUid),
 * the group number as submitterUid.
 */
internal class SubmitterSummaryFactory(private val dao: ClazzAssignmentDao_JdbcImpl, private val assignmentUid: Long,
        private val missingPersonsLimit: Long, private val accountPersonUid: Long, private val searchQuery: String,
        private val sortOrder: String, private val clazzMemberRole: Int, db: Database, tables: Array<String>)
        : PagingSourceBase<SubmitterInfo>(db, tables) {

    /**
     * Only one branch can yield rows: the person branch needs the assignment's caGroupUid to be 0,
     * the group branch needs it nonzero; for an unknown assignment both subqueries give NULL and
     * neither branch matches. DISTINCT gives one row per group however many members it has.
     */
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
           AND (SELECT caGroupUid FROM ClazzAssignment WHERE caUid = ?) = 0
           AND ClazzEnrolment.clazzEnrolmentRole = ?
           AND Person.firstNames || ' ' || Person.lastName LIKE ?
         UNION ALL
        SELECT DISTINCT CourseGroupMember.cgmGroupNumber, NULL, NULL, NULL, 0
          FROM CourseGroupMember
         WHERE CourseGroupMember.cgmSetUid != 0
           AND CourseGroupMember.cgmSetUid = (SELECT caGroupUid FROM ClazzAssignment WHERE caUid = ?)
    """

    /**
     * Placeholders 1, 2 and 5 all take the assignment uid; searchQuery is used as the LIKE pattern
     * exactly as given.
     */
    private fun bindFilter(stmt: PreparedStatement) {
        stmt.setLong(1, assignmentUid)
        stmt.setLong(2, assignmentUid)
        stmt.setInt(3, clazzMemberRole)
        stmt.setString(4, searchQuery)
        stmt.setLong(5, assignmentUid)
    }

    override suspend fun loadPage(limit: Int, offset: Int): List<SubmitterInfo> =
        DatabaseHelper.prepareAndUseStatement(dao.database, RawQuery("SELECT * FROM ($sql) AS _PagingData " +
            "ORDER BY name " + (if (sortOrder == "desc") "DESC" else "ASC") + ", submitterUid LIMIT ? OFFSET ?", readOnly = true)) {
            bindFilter(it)
            // LIMIT and OFFSET come after the five filter placeholders, at 6 and 7.
            it.setInt(6, limit)
            it.setInt(7, offset)
            it.executeQuery().use { rs -> buildList { while (rs.next()) add(SubmitterRowMapper(rs)(rs)) } }
        }

    override suspend fun count(): Int =
        DatabaseHelper.prepareAndUseStatement(dao.database, RawQuery("SELECT COUNT(*) FROM ($sql) AS _PagingCount", readOnly = true)) {
            bindFilter(it)
            // An empty result set gives 0.
            it.executeQuery().use { rs -> if (rs.next()) rs.getInt(1) else 0 }
        }
}
