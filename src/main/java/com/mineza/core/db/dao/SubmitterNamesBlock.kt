/*
 * Fills the seven placeholders of the submitter-names query and reads each row's submitterUid and
 * name columns into PersonWithSubmitterUid objects.
 */
package com.mineza.core.db.dao

import com.mineza.lib.db.composites.PersonWithSubmitterUid
import java.sql.PreparedStatement

/**
 * Binds the submitter-names query: persons for group set 0, otherwise groups labelled groupStr.
 */
internal class SubmitterNamesBlock(private val clazzUid: Long, private val groupSetUid: Long,
        private val date: Long, private val groupStr: String) : suspend (PreparedStatement) -> List<PersonWithSubmitterUid> {
    override suspend fun invoke(statement: PreparedStatement): List<PersonWithSubmitterUid> {
        // groupSetUid fills placeholders 1, 4, 5 and 6 and date fills 3, so the call order must
        // follow the SQL's placeholder order.
        statement.setLong(1, groupSetUid)
        statement.setLong(2, clazzUid)
        statement.setLong(3, date)
        statement.setLong(4, groupSetUid)
        statement.setLong(5, groupSetUid)
        statement.setLong(6, groupSetUid)
        statement.setString(7, groupStr)
        // No rows give an empty list.
        return statement.executeQuery().use { rs ->
            buildList {
                while (rs.next()) add(PersonWithSubmitterUid().apply {
                    submitterUid = rs.getLong("submitterUid")
                    name = rs.getString("name")
                })
            }
        }
    }
}
