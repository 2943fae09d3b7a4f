/*
 * Reads and writes CourseGroupSet rows over JDBC, with SQL that differs between SQLite and
 * PostgreSQL. Two insert adapters bind parameters the same way: one overwrites a row with the same
 * cgsUid, and the other does a plain insert. Update goes through the first adapter, and both
 * insert methods go through the second. Reads bind their parameters by position, then copy each
 * result row into a new CourseGroupSet by column name. The paged query and its count share one
 * filter, and the flow reuses the single-row lookup.
 */
package com.mineza.core.db.dao

import com.mineza.door.flow.createFlow
import com.mineza.door.ext.prepareAndUseStatementAsync
import androidx.paging.PagingSource
import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.db.Database
import com.mineza.door.paging.PagingSourceBase
import com.mineza.shared.db.entities.CourseGroupSet
import kotlinx.coroutines.flow.Flow
import java.sql.PreparedStatement

public class CourseGroupSetDao_JdbcImpl(
    public val db: Database
) : CourseGroupSetDao() {

  /**
   * Upsert adapter. On SQLite, INSERT OR REPLACE puts in the whole new row when the key exists. On
   * PostgreSQL, ON CONFLICT (cgsUid) updates every non-key column from the incoming values.
   * RETURNING cgsUid is added only when returnsId is true.
   */
  private val _insertAdapterCourseGroupSet_upsert: InsertAdapter<CourseGroupSet> = object :
      InsertAdapter<CourseGroupSet>(db) {
    // dbType 1 is SQLite, 2 is PostgreSQL
    override fun getInsertSql(returnsId: Boolean): String = when(dbType) {
        1 ->
        "INSERT OR REPLACE INTO CourseGroupSet (cgsUid, cgsName, cgsTotalGroups, cgsActive, cgsClazzUid, cgsLct) VALUES(?, ?, ?, ?, ?, ?)"
        2 -> "INSERT INTO CourseGroupSet (cgsUid, cgsName, cgsTotalGroups, cgsActive, cgsClazzUid, cgsLct) VALUES(COALESCE(?,nextval('CourseGroupSet_cgsUid_seq')), ?, ?, ?, ?, ?) ON CONFLICT (cgsUid) DO UPDATE SET cgsName = excluded.cgsName,cgsTotalGroups = excluded.cgsTotalGroups,cgsActive = excluded.cgsActive,cgsClazzUid = excluded.cgsClazzUid,cgsLct = excluded.cgsLct" +
            (if (returnsId) " RETURNING cgsUid" else "")
        else -> throw IllegalArgumentException("Unsupported db type")
    }

    override fun bind(stmt: PreparedStatement, entity: CourseGroupSet) {
      // A cgsUid of 0 is bound as SQL NULL so the database supplies the key; on PostgreSQL,
      // COALESCE then takes nextval from the sequence. Example: cgsUid 0 gets the next sequence
      // value, while cgsUid 42 is stored as 42.
      if(entity.cgsUid == 0L) {
        stmt.setObject(1, null)
      } else {
        stmt.setLong(1, entity.cgsUid)
      }
      // Positions 2 to 6 must follow the column order of the INSERT column lists in getInsertSql.
      stmt.setString(2, entity.cgsName)
      stmt.setInt(3, entity.cgsTotalGroups)
      stmt.setBoolean(4, entity.cgsActive)
      stmt.setLong(5, entity.cgsClazzUid)
      stmt.setLong(6, entity.cgsLct)
    }

  }

  /**
   * Plain insert adapter with the same columns and binding but no conflict clause. Both insert
   * methods use it to get the new key back.
   */
  private val _insertAdapterCourseGroupSet_: InsertAdapter<CourseGroupSet> = object :
      InsertAdapter<CourseGroupSet>(db) {
    // dbType 1 is SQLite, 2 is PostgreSQL
    override fun getInsertSql(returnsId: Boolean): String = when(dbType) {
        1 ->
        "INSERT INTO CourseGroupSet (cgsUid, cgsName, cgsTotalGroups, cgsActive, cgsClazzUid, cgsLct) VALUES(?, ?, ?, ?, ?, ?)"
        2 -> "INSERT INTO CourseGroupSet (cgsUid, cgsName, cgsTotalGroups, cgsActive, cgsClazzUid, cgsLct) VALUES(COALESCE(?,nextval('CourseGroupSet_cgsUid_seq')), ?, ?, ?, ?, ?)" +
            (if (returnsId) " RETURNING cgsUid" else "")
        else -> throw IllegalArgumentException("Unsupported db type")
    }

    override fun bind(stmt: PreparedStatement, entity: CourseGroupSet) {
      if(entity.cgsUid == 0L) {
        stmt.setObject(1, null)
      } else {
        stmt.setLong(1, entity.cgsUid)
      }
      stmt.setString(2, entity.cgsName)
      stmt.setInt(3, entity.cgsTotalGroups)
      stmt.setBoolean(4, entity.cgsActive)
      stmt.setLong(5, entity.cgsClazzUid)
      stmt.setLong(6, entity.cgsLct)
    }

  }

  override suspend fun update(entity: CourseGroupSet) {
    _insertAdapterCourseGroupSet_upsert.updateAsync(entity)
  }

  /**
   * Both insert variants return the id from the plain adapter; one suspends and the other blocks.
   */
  override suspend fun insertAsync(entity: CourseGroupSet): Long =
      _insertAdapterCourseGroupSet_.insertAndReturnIdAsync(entity)

  override fun insert(entity: CourseGroupSet): Long =
      _insertAdapterCourseGroupSet_.insertAndReturnId(entity)

  override fun findAllCourseGroupSetForClazz(
    clazzUid: Long,
    searchText: String,
    sortOrderOption: Int,
  ): PagingSource<Int, CourseGroupSet> {
    // The paging source is tied to the CourseGroupSet table and fetches each page with the limit
    // and offset supplied by the paging layer.
    return object : PagingSourceBase<CourseGroupSet>(db,
        arrayOf("CourseGroupSet")) {
      override suspend fun loadPage(limit: Int, offset: Int): List<CourseGroupSet> =
          db.prepareAndUseStatementAsync(RawQuery("SELECT * FROM (\n        SELECT *\n         FROM CourseGroupSet\n        WHERE cgsActive\n          AND cgsClazzUid = ?\n          AND ((? = '%') OR (cgsName LIKE ?))\n     ORDER BY CASE(?)\n              WHEN 1 THEN cgsName\n              ELSE ''\n              END ASC,\n              CASE(?)\n              WHEN 2 THEN cgsName\n              ELSE ''\n              END DESC\n    ) AS _PagingData LIMIT ? OFFSET ?",
          readOnly = true)) { stmt ->
        stmt.setLong(1, clazzUid)
        // The search text fills two placeholders. If it is exactly '%', the name filter is
        // skipped; otherwise it is used as a LIKE pattern, so '%math%' keeps only names containing
        // math.
        stmt.setString(2, searchText)
        stmt.setString(3, searchText)
        // sortOrderOption is also bound twice. A value of 1 sorts by name ascending and 2 sorts by
        // name descending. Any other value makes both CASE keys an empty string, so no name order
        // is imposed.
        stmt.setInt(4, sortOrderOption)
        stmt.setInt(5, sortOrderOption)
        stmt.setInt(6, limit)
        stmt.setInt(7, offset)
        stmt.executeQuery().use { resultSet ->
          val result = mutableListOf<CourseGroupSet>()
          while (resultSet.next()) {
            // Each row becomes a new CourseGroupSet filled by column name, so the mapping does not
            // depend on the column order of SELECT *.
            result += CourseGroupSet().apply {
              cgsUid = resultSet.getLong("cgsUid")
              cgsName = resultSet.getString("cgsName")
              cgsTotalGroups = resultSet.getInt("cgsTotalGroups")
              cgsActive = resultSet.getBoolean("cgsActive")
              cgsClazzUid = resultSet.getLong("cgsClazzUid")
              cgsLct = resultSet.getLong("cgsLct")
            }
          }
          result
        }
      }

      /**
       * The filter must match loadPage's inner query so the count agrees with the pages. LIMIT and
       * OFFSET are left out.
       */
      override suspend fun count(): Int =
          db.prepareAndUseStatementAsync(RawQuery("SELECT COUNT(*) FROM (\n        SELECT *\n         FROM CourseGroupSet\n        WHERE cgsActive\n          AND cgsClazzUid = ?\n          AND ((? = '%') OR (cgsName LIKE ?))\n     ORDER BY CASE(?)\n              WHEN 1 THEN cgsName\n              ELSE ''\n              END ASC,\n              CASE(?)\n              WHEN 2 THEN cgsName\n              ELSE ''\n              END DESC\n    ) AS _PagingCount",
          readOnly = true)) { stmt ->
        stmt.setLong(1, clazzUid)
        stmt.setString(2, searchText)
        stmt.setString(3, searchText)
        stmt.setInt(4, sortOrderOption)
        stmt.setInt(5, sortOrderOption)
        // Only the five filter and sort placeholders are bound here, and an empty result set
        // yields 0.
        stmt.executeQuery().use { resultSet ->
          if (resultSet.next()) resultSet.getInt(1) else 0
        }
      }
    }
  }

  /**
   * Looks up one set by key whatever its cgsActive value. It returns only the first row, or null
   * when none matches.
   */
  override suspend fun findByUidAsync(uid: Long): CourseGroupSet? =
      db.prepareAndUseStatementAsync(RawQuery("\n        SELECT * \n         FROM CourseGroupSet \n        WHERE cgsUid = ?\n        ",
      readOnly = true)) { stmt ->
    stmt.setLong(1, uid)
    stmt.executeQuery().use { resultSet ->
      if (resultSet.next()) {
        CourseGroupSet().apply {
          cgsUid = resultSet.getLong("cgsUid")
          cgsName = resultSet.getString("cgsName")
          cgsTotalGroups = resultSet.getInt("cgsTotalGroups")
          cgsActive = resultSet.getBoolean("cgsActive")
          cgsClazzUid = resultSet.getLong("cgsClazzUid")
          cgsLct = resultSet.getLong("cgsLct")
        }
      } else {
        null
      }
    }
  }

  /**
   * Builds a flow tied to the CourseGroupSet table whose values come from findByUidAsync, so it
   * emits null when the row is absent.
   */
  override fun findByUidAsFlow(uid: Long): Flow<CourseGroupSet?> =
      db.createFlow(arrayOf("CourseGroupSet")) {
    findByUidAsync(uid)
  }
}
