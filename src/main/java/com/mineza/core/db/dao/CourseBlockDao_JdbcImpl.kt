/*
 * Runs the course-block reads and writes of CourseBlockDao as JDBC statements against the shared
 * Database, for either SQLite or PostgreSQL. Every query goes through
 * DatabaseHelper.prepareAndUseStatement with a RawQuery and binds its parameters by 1-based
 * position in the order the placeholders appear in the SQL. Rows that hold a whole block are
 * mapped by the private toCourseBlock extension, and each Flow result is a LiveDataQuery tagged
 * with the CourseBlock table. Writes go either through direct UPDATE statements or through two
 * InsertAdapter objects, one upserting and one plain, which both bind a zero cbUid as NULL so that
 * the database supplies the key.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.flow.LiveDataQuery
import com.mineza.door.db.Database
import com.mineza.door.paging.PagingSourceBase
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.ext.mapRows
import com.mineza.lib.db.composites.CourseBlockWithClazz
import com.mineza.shared.db.composites.CourseBlockUidAndClazzUid
import com.mineza.shared.db.composites.CourseBlockWithDetails
import com.mineza.shared.db.composites.CourseBlockWithExpanded
import com.mineza.shared.db.entities.CourseBlock
import java.sql.PreparedStatement
import java.sql.ResultSet
import kotlinx.coroutines.flow.Flow

/**
 * Holds no state of its own beyond db and the two insert adapters, so each call prepares and
 * closes its own statement.
 */
class CourseBlockDao_JdbcImpl(val db: Database) : CourseBlockDao() {

  /**
   * Uses the upsert adapter, so a block whose cbUid already exists has its row replaced rather
   * than causing a key conflict.
   */
  public override suspend fun replaceCourseBlocks(list: List<CourseBlock>) {
    _insertAdapterCourseBlock_upsert.insertListAsync(list)
  }

  /**
   * Uses the plain adapter, so a non-zero cbUid that is already stored conflicts with the existing
   * key instead of overwriting it; a zero cbUid lets the database pick one.
   */
  public override suspend fun insertCourseBlockAsync(courseBlock: CourseBlock): Long {
    return _insertAdapterCourseBlock_.insertAndReturnIdAsync(courseBlock)
  }

  /**
   * Emits a block by cbUid; the same query also appears in findByUidAsyncAsFlow and
   * findLiveByUidSecondary.
   */
  public override fun findByUidAsFlow(uid: Long): Flow<CourseBlock?> {
    val _result =
        LiveDataQuery(db, arrayOf("CourseBlock")) {
          DatabaseHelper.prepareAndUseStatement(db,
              RawQuery("SELECT * FROM CourseBlock WHERE cbUid = ?", readOnly = true)) { _stmt ->
            _stmt.setLong(1, uid)
            // Only the first row is read, and null is emitted when no block has the uid.
            _stmt.executeQuery().use { _rs -> if (_rs.next()) _rs.toCourseBlock() else null }
          }
        }
    return _result
  }

  /**
   * The include flag is cast to an integer so it can be compared with 1 the same way in both
   * databases. With includeInactive false the test becomes 0 = 1, so only rows where cbActive is
   * true pass. With true it becomes 1 = 1, and inactive blocks are also listed, still in cbIndex
   * order.
   */
  public override suspend fun findAllWithDetailsByClazzUid(clazzUid: Long, includeInactive: Boolean): List<CourseBlockWithDetails> {
    val _result =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        SELECT CourseBlock.*, Assignment.*, Entry.*, Language.*,
               (SELECT CourseGroupSet.cgsName
                  FROM CourseGroupSet
                 WHERE CourseBlock.cbType = 103
                   AND assignment.caGroupUid != 0
                   AND CourseGroupSet.cgsUid = assignment.caGroupUid) AS assignmentCourseGroupSetName
          FROM CourseBlock 
               LEFT JOIN ClazzAssignment AS Assignment
                         ON assignment.caUid = CourseBlock.cbEntityUid
                            AND CourseBlock.cbType = 103
               LEFT JOIN ContentEntry AS Entry
                         ON entry.contentEntryUid = CourseBlock.cbEntityUid
                            AND CourseBlock.cbType = 104
               LEFT JOIN Language
                         ON Language.langUid = Entry.primaryLanguageUid
                            AND CourseBlock.cbType = 104
         WHERE CourseBlock.cbClazzUid = ?
           AND (CAST(? AS INTEGER) = 1 OR CourseBlock.cbActive)
      ORDER BY CourseBlock.cbIndex
          """, readOnly = true)) { _stmt ->
          _stmt.setLong(1, clazzUid)
          // Assignment columns are filled only for cbType 103 and the entry and language columns
          // only for cbType 104, because each join condition also checks the type.
          _stmt.setBoolean(2, includeInactive)
          // Each row gives the block, its joined assignment, entry and language (null where the
          // join found none) and the group set name. That is NULL unless cbType is 103, caGroupUid
          // is non-zero and a matching CourseGroupSet exists.
          _stmt.executeQuery().use { _rs -> _rs.mapRows(CourseBlockWithDetails::class) }
        }
    return _result
  }

  /**
   * Builds a paging source whose pages and total come from the same filtered subquery, tagged with
   * the CourseBlock table like the flows.
   */
  public override fun findAllCourseBlockByClazzUidAsPagingSource(
    clazzUid: Long,
    collapsedUids: List<Long>,
    includeInactive: Boolean,
    includeHidden: Boolean,
    currentTime: Long,
  ): PagingSource<Int, CourseBlockWithExpanded> {
    val _result = object :
        PagingSourceBase<CourseBlockWithExpanded>(db, arrayOf("CourseBlock")) {
      // The filter is wrapped as a subquery, and LIMIT and OFFSET cut a window out of its cbIndex
      // ordering. For example, loadSize 20 with startPosition 40 returns the 41st to 60th matching
      // blocks.
      public override suspend fun loadPage(loadSize: Int, startPosition: Int): List<CourseBlockWithExpanded> {
        val _result =
        DatabaseHelper.prepareAndUseStatement(this@CourseBlockDao_JdbcImpl.db, RawQuery("""SELECT * FROM (
        SELECT CourseBlock.*,
               CourseBlock.cbUid NOT IN(?) AS expanded
          FROM CourseBlock
         WHERE CourseBlock.cbClazzUid = ?
           AND CourseBlock.cbModuleParentBlockUid NOT IN(?)
           AND (CAST(? AS INTEGER) = 1 OR CourseBlock.cbActive)
           AND (CAST(? AS INTEGER) = 1 OR NOT CourseBlock.cbHidden)
           AND (? >= CourseBlock.cbHideUntilDate)
           AND (? >= COALESCE(
                (SELECT CourseBlockParent.cbHideUntilDate
                   FROM CourseBlock CourseBlockParent
                  WHERE CourseBlockParent.cbUid = CourseBlock.cbModuleParentBlockUid), 0))
      ORDER BY CourseBlock.cbIndex       
    ) AS _PagingData LIMIT ? OFFSET ?""", hasListParams = true, readOnly = true)) { _stmt ->
          _stmt.setArray(1, _stmt.connection.createArrayOf("BIGINT", collapsedUids.toTypedArray()))
          // Parameters 1 and 3 both receive collapsedUids as a BIGINT array. The first sets
          // expanded to false for a block listed there, and the third drops every block whose
          // cbModuleParentBlockUid is listed. With collapsedUids [7], block 7 stays in the list
          // with expanded false and its child blocks disappear.
          _stmt.setLong(2, clazzUid)
          _stmt.setArray(3, _stmt.connection.createArrayOf("BIGINT", collapsedUids.toTypedArray()))
          // Same 0/1 cast test as the details query: includeInactive false keeps only active rows,
          // and includeHidden false keeps only rows whose cbHidden is false.
          _stmt.setBoolean(4, includeInactive)
          _stmt.setBoolean(5, includeHidden)
          // currentTime is bound twice: once for the block's own cbHideUntilDate and once for its
          // parent module's. A parent that matches no row counts as 0 through COALESCE. With
          // currentTime 1000, a block whose own or parent date is 1500 is left out, while a block
          // with no parent and a date of 0 is kept.
          _stmt.setLong(6, currentTime)
          _stmt.setLong(7, currentTime)
          // LIMIT takes loadSize and OFFSET takes startPosition, the last two placeholders of the
          // wrapped query.
          _stmt.setInt(8, loadSize)
          _stmt.setInt(9, startPosition)
          _stmt.executeQuery().use { _rs ->
            val _list = mutableListOf<CourseBlockWithExpanded>()
            while (_rs.next()) {
              // Each row gives both the block, through toCourseBlock, and the computed expanded
              // column.
              _list.add(CourseBlockWithExpanded().apply {
                courseBlock = _rs.toCourseBlock()
                expanded = _rs.getBoolean("expanded")
              })
            }
            _list
          }
        }
        return _result  
      }

      // Counts the rows of the same inner query with no LIMIT. Its WHERE clause and bindings 1 to
      // 7 must stay identical to loadPage, or the reported total will not match the pages that are
      // loaded.
      public override suspend fun count(): Int {
        val _result =
        DatabaseHelper.prepareAndUseStatement(this@CourseBlockDao_JdbcImpl.db, RawQuery("""SELECT COUNT(*) FROM (
        SELECT CourseBlock.*,
               CourseBlock.cbUid NOT IN(?) AS expanded
          FROM CourseBlock
         WHERE CourseBlock.cbClazzUid = ?
           AND CourseBlock.cbModuleParentBlockUid NOT IN(?)
           AND (CAST(? AS INTEGER) = 1 OR CourseBlock.cbActive)
           AND (CAST(? AS INTEGER) = 1 OR NOT CourseBlock.cbHidden)
           AND (? >= CourseBlock.cbHideUntilDate)
           AND (? >= COALESCE(
                (SELECT CourseBlockParent.cbHideUntilDate
                   FROM CourseBlock CourseBlockParent
                  WHERE CourseBlockParent.cbUid = CourseBlock.cbModuleParentBlockUid), 0))
      ORDER BY CourseBlock.cbIndex       
    ) AS _PagingCount""", hasListParams = true, readOnly = true)) { _stmt ->
          _stmt.setArray(1, _stmt.connection.createArrayOf("BIGINT", collapsedUids.toTypedArray()))
          _stmt.setLong(2, clazzUid)
          _stmt.setArray(3, _stmt.connection.createArrayOf("BIGINT", collapsedUids.toTypedArray()))
          _stmt.setBoolean(4, includeInactive)
          _stmt.setBoolean(5, includeHidden)
          _stmt.setLong(6, currentTime)
          _stmt.setLong(7, currentTime)
          // COUNT(*) always yields one row; the 0 fallback covers only an empty result set.
          _stmt.executeQuery().use { _rs -> if (_rs.next()) _rs.getInt(1) else 0 }
        }
        return _result  
      }
    }
    return _result
  }

  /**
   * Sets cbActive and cbLct on one block; an unknown uid updates no rows and raises no error.
   */
  public override suspend fun updateActiveAndLct(
    uid: Long,
    active: Boolean,
    lct: Long,
  ) {
    DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        UPDATE CourseBlock 
           SET cbActive = ?, 
               cbLct = ?
         WHERE cbUid = ?""", readOnly = false)) { _stmt ->
      _stmt.setBoolean(1, active)
      _stmt.setLong(2, lct)
      _stmt.setLong(3, uid)
      _stmt.executeUpdate()
    }
  }

  /**
   * Emits null both when no block has the uid and when that block's cbTitle is NULL.
   */
  public override fun findTitleByUidAsFlow(uid: Long): Flow<String?> {
    val _result =
        LiveDataQuery(db, arrayOf("CourseBlock")) {
          DatabaseHelper.prepareAndUseStatement(db,
              RawQuery("SELECT CourseBlock.cbTitle FROM CourseBlock WHERE CourseBlock.cbUid = ?", readOnly = true)) { _stmt ->
            _stmt.setLong(1, uid)
            _stmt.executeQuery().use { _rs -> if (_rs.next()) _rs.getString(1) else null }
          }
        }
    return _result
  }

  /**
   * Runs the same SQL and mapping as findByUidAsFlow.
   */
  public override fun findByUidAsyncAsFlow(uid: Long): Flow<CourseBlock?> {
    val _result =
        LiveDataQuery(db, arrayOf("CourseBlock")) {
          DatabaseHelper.prepareAndUseStatement(db,
              RawQuery("SELECT * FROM CourseBlock WHERE cbUid = ?", readOnly = true)) { _stmt ->
            _stmt.setLong(1, uid)
            _stmt.executeQuery().use { _rs -> if (_rs.next()) _rs.toCourseBlock() else null }
          }
        }
    return _result
  }

  /**
   * The inner subquery maps the post to its discussionPostCourseBlockUid, and the outer query then
   * looks up that block's uid and class uid.
   */
  public override suspend fun findCourseBlockAndClazzUidByDiscussionPostUid(discussionPostUid: Long): CourseBlockUidAndClazzUid {
    val _result =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        SELECT COALESCE(CourseBlock.cbUid, 0) AS courseBlockUid,
               COALESCE(CourseBlock.cbClazzUid, 0) AS clazzUid
          FROM CourseBlock
         WHERE CourseBlock.cbUid = 
               (SELECT DiscussionPost.discussionPostCourseBlockUid 
                  FROM DiscussionPost
                 WHERE DiscussionPost.discussionPostUid = ?)
         LIMIT 1
    """, readOnly = true)) { _stmt ->
          _stmt.setLong(1, discussionPostUid)
          // When the post or its block is missing, no row returns and the object keeps whatever
          // its constructor set, because the fields are assigned only after next() succeeds.
          _stmt.executeQuery().use { _rs ->
            CourseBlockUidAndClazzUid().apply {
              if (_rs.next()) {
                courseBlockUid = _rs.getLong("courseBlockUid")
                clazzUid = _rs.getLong("clazzUid")
              }
            }
          }
        }
    return _result
  }

  /**
   * Returns the block's cbClazzUid rather than its cbUid, or 0L when no block has the given uid.
   */
  public override suspend fun findUidAsyncAsLong(uid: Long): Long {
    val _result =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        SELECT COALESCE(CourseBlock.cbClazzUid, 0) AS clazzUid
          FROM CourseBlock
         WHERE CourseBlock.cbUid = ?
    """, readOnly = true)) { _stmt ->
          _stmt.setLong(1, uid)
          _stmt.executeQuery().use { _rs -> if (_rs.next()) _rs.getLong("clazzUid") else 0L }
        }
    return _result
  }

  /**
   * Again the same cbUid lookup as findByUidAsFlow, with the same null-when-absent result.
   */
  public override fun findLiveByUidSecondary(uid: Long): Flow<CourseBlock?> {
    val _result =
        LiveDataQuery(db, arrayOf("CourseBlock")) {
          DatabaseHelper.prepareAndUseStatement(db,
              RawQuery("SELECT * FROM CourseBlock WHERE cbUid = ?", readOnly = true)) { _stmt ->
            _stmt.setLong(1, uid)
            _stmt.executeQuery().use { _rs -> if (_rs.next()) _rs.toCourseBlock() else null }
          }
        }
    return _result
  }

  /**
   * Columns are read by name, so the order of SELECT * does not matter. Under standard JDBC, a SQL
   * NULL comes back as 0 from getLong and getInt, as false from getBoolean, and as null from
   * getString.
   */
  private fun ResultSet.toCourseBlock(): CourseBlock = CourseBlock().apply {
    cbUid = getLong("cbUid")
    cbType = getInt("cbType")
    cbIndentLevel = getInt("cbIndentLevel")
    cbModuleParentBlockUid = getLong("cbModuleParentBlockUid")
    cbTitle = getString("cbTitle")
    cbDescription = getString("cbDescription")
    cbCompletionCriteria = getInt("cbCompletionCriteria")
    cbHideUntilDate = getLong("cbHideUntilDate")
    cbDeadlineDate = getLong("cbDeadlineDate")
    cbLateSubmissionPenalty = getInt("cbLateSubmissionPenalty")
    cbGracePeriodDate = getLong("cbGracePeriodDate")
    cbMaxPoints = getInt("cbMaxPoints")
    cbMinPoints = getInt("cbMinPoints")
    cbIndex = getInt("cbIndex")
    cbClazzUid = getLong("cbClazzUid")
    cbActive = getBoolean("cbActive")
    cbHidden = getBoolean("cbHidden")
    cbEntityUid = getLong("cbEntityUid")
    cbLct = getLong("cbLct")
  }

  /**
   * The upsert adapter used by replaceCourseBlocks; the SQL it uses depends on dbType().
   */
  private val _insertAdapterCourseBlock_upsert: InsertAdapter<CourseBlock> = object :
      InsertAdapter<CourseBlock>(db) {
    // Any dbType other than 1 or 2 throws IllegalArgumentException when the SQL is requested. Only
    // the PostgreSQL form appends RETURNING cbUid, and only when returnsValue is set.
    public override fun getInsertSql(returnsValue: Boolean): String {
      // 1 = SQLite, 2 = PostgreSQL
      return when(dbType()) {
  // With SQLite's INSERT OR REPLACE, a row that conflicts on a key is removed and the new row
  // inserted in its place.
  1 -> "INSERT OR REPLACE INTO CourseBlock (cbUid, cbType, cbIndentLevel, cbModuleParentBlockUid, cbTitle, cbDescription, cbCompletionCriteria, cbHideUntilDate, cbDeadlineDate, cbLateSubmissionPenalty, cbGracePeriodDate, cbMaxPoints, cbMinPoints, cbIndex, cbClazzUid, cbActive, cbHidden, cbEntityUid, cbLct) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"  
  // COALESCE takes the bound cbUid, or the next value of CourseBlock_cbUid_seq when it is NULL. A
  // conflict on cbUid then updates every other column from the excluded row.
  2 -> """INSERT INTO CourseBlock (cbUid, cbType, cbIndentLevel, cbModuleParentBlockUid, cbTitle, cbDescription, cbCompletionCriteria, cbHideUntilDate, cbDeadlineDate, cbLateSubmissionPenalty, cbGracePeriodDate, cbMaxPoints, cbMinPoints, cbIndex, cbClazzUid, cbActive, cbHidden, cbEntityUid, cbLct) VALUES(COALESCE(?,nextval('CourseBlock_cbUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ON CONFLICT (cbUid) DO UPDATE SET cbType = excluded.cbType,cbIndentLevel = excluded.cbIndentLevel,cbModuleParentBlockUid = excluded.cbModuleParentBlockUid,cbTitle = excluded.cbTitle,cbDescription = excluded.cbDescription,cbCompletionCriteria = excluded.cbCompletionCriteria,cbHideUntilDate = excluded.cbHideUntilDate,cbDeadlineDate = excluded.cbDeadlineDate,cbLateSubmissionPenalty = excluded.cbLateSubmissionPenalty,cbGracePeriodDate = excluded.cbGracePeriodDate,cbMaxPoints = excluded.cbMaxPoints,cbMinPoints = excluded.cbMinPoints,cbIndex = excluded.cbIndex,cbClazzUid = excluded.cbClazzUid,cbActive = excluded.cbActive,cbHidden = excluded.cbHidden,cbEntityUid = excluded.cbEntityUid,cbLct = excluded.cbLct"""+(if(returnsValue)" RETURNING cbUid" else "")
  else -> throw IllegalArgumentException("Unsupported db type")
      }
    }

    public override fun bind(stmt: PreparedStatement, entity: CourseBlock) {
      // A cbUid of 0 means the block is unsaved, so NULL is bound and the database assigns the
      // key.
      if (entity.cbUid == 0L) {
        stmt.setObject(1, null)
      }
      else {
        stmt.setLong(1, entity.cbUid)
      }
      // Positions 2 to 19 follow the column list of the INSERT exactly; adding a column means
      // changing the SQL and these binds together.
      stmt.setInt(2, entity.cbType)
      stmt.setInt(3, entity.cbIndentLevel)
      stmt.setLong(4, entity.cbModuleParentBlockUid)
      stmt.setString(5, entity.cbTitle)
      stmt.setString(6, entity.cbDescription)
      stmt.setInt(7, entity.cbCompletionCriteria)
      stmt.setLong(8, entity.cbHideUntilDate)
      stmt.setLong(9, entity.cbDeadlineDate)
      stmt.setInt(10, entity.cbLateSubmissionPenalty)
      stmt.setLong(11, entity.cbGracePeriodDate)
      stmt.setInt(12, entity.cbMaxPoints)
      stmt.setInt(13, entity.cbMinPoints)
      stmt.setInt(14, entity.cbIndex)
      stmt.setLong(15, entity.cbClazzUid)
      stmt.setBoolean(16, entity.cbActive)
      stmt.setBoolean(17, entity.cbHidden)
      stmt.setLong(18, entity.cbEntityUid)
      stmt.setLong(19, entity.cbLct)
    }
  }

  /**
   * The plain insert adapter behind insertCourseBlockAsync and insertCourseBlock, which has no
   * conflict clause.
   */
  private val _insertAdapterCourseBlock_: InsertAdapter<CourseBlock> = object :
      InsertAdapter<CourseBlock>(db) {
    public override fun getInsertSql(returnsValue: Boolean): String {
      // 1 = SQLite, 2 = PostgreSQL
      return when(dbType()) {
  // The SQLite text never appends RETURNING; only the PostgreSQL form returns cbUid.
  1 -> "INSERT INTO CourseBlock (cbUid, cbType, cbIndentLevel, cbModuleParentBlockUid, cbTitle, cbDescription, cbCompletionCriteria, cbHideUntilDate, cbDeadlineDate, cbLateSubmissionPenalty, cbGracePeriodDate, cbMaxPoints, cbMinPoints, cbIndex, cbClazzUid, cbActive, cbHidden, cbEntityUid, cbLct) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"  
  2 -> """INSERT INTO CourseBlock (cbUid, cbType, cbIndentLevel, cbModuleParentBlockUid, cbTitle, cbDescription, cbCompletionCriteria, cbHideUntilDate, cbDeadlineDate, cbLateSubmissionPenalty, cbGracePeriodDate, cbMaxPoints, cbMinPoints, cbIndex, cbClazzUid, cbActive, cbHidden, cbEntityUid, cbLct) VALUES(COALESCE(?,nextval('CourseBlock_cbUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"""+(if(returnsValue)" RETURNING cbUid" else "")
  else -> throw IllegalArgumentException("Unsupported db type")
      }
    }

    // The binding is identical to the upsert adapter's, including a zero cbUid being bound as
    // NULL.
    public override fun bind(stmt: PreparedStatement, entity: CourseBlock) {
      if (entity.cbUid == 0L) {
        stmt.setObject(1, null)
      }
      else {
        stmt.setLong(1, entity.cbUid)
      }
      stmt.setInt(2, entity.cbType)
      stmt.setInt(3, entity.cbIndentLevel)
      stmt.setLong(4, entity.cbModuleParentBlockUid)
      stmt.setString(5, entity.cbTitle)
      stmt.setString(6, entity.cbDescription)
      stmt.setInt(7, entity.cbCompletionCriteria)
      stmt.setLong(8, entity.cbHideUntilDate)
      stmt.setLong(9, entity.cbDeadlineDate)
      stmt.setInt(10, entity.cbLateSubmissionPenalty)
      stmt.setLong(11, entity.cbGracePeriodDate)
      stmt.setInt(12, entity.cbMaxPoints)
      stmt.setInt(13, entity.cbMinPoints)
      stmt.setInt(14, entity.cbIndex)
      stmt.setLong(15, entity.cbClazzUid)
      stmt.setBoolean(16, entity.cbActive)
      stmt.setBoolean(17, entity.cbHidden)
      stmt.setLong(18, entity.cbEntityUid)
      stmt.setLong(19, entity.cbLct)
    }
  }

  /**
   * The blocking counterpart of insertCourseBlockAsync, using the same plain adapter.
   */
  public override fun insertCourseBlock(entity: CourseBlock): Long {
    return _insertAdapterCourseBlock_.insertAndReturnId(entity)
  }

  /**
   * The LEFT JOIN keeps a block even when no Clazz row matches its cbClazzUid, leaving the Clazz
   * columns NULL; the include flag uses the same 0/1 test as the other listing queries.
   */
  public override suspend fun findAllCourseBlockByClazzUidAsync(clazzUid: Long, includeInactive: Boolean): List<CourseBlockWithClazz> =
      DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        SELECT CourseBlock.*, Clazz.*
          FROM CourseBlock
               LEFT JOIN Clazz ON Clazz.clazzUid = CourseBlock.cbClazzUid
         WHERE CourseBlock.cbClazzUid = ?
           AND (CAST(? AS INTEGER) = 1 OR CourseBlock.cbActive)
      ORDER BY CourseBlock.cbIndex
          """, readOnly = true)) { _stmt ->
        _stmt.setLong(1, clazzUid)
        _stmt.setBoolean(2, includeInactive)
        _stmt.executeQuery().use { it.mapRows(CourseBlockWithClazz::class) }
      }

  /**
   * Sets cbHidden and cbLct on every block of the class, active or not.
   */
  public override suspend fun updateCourseBlocksForClazz(clazzUid: Long, hide: Boolean, lastModified: Long) {
    DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        UPDATE CourseBlock
           SET cbHidden = ?,
               cbLct = ?
         WHERE cbClazzUid = ?""", readOnly = false)) { _stmt ->
      _stmt.setBoolean(1, hide)
      _stmt.setLong(2, lastModified)
      _stmt.setLong(3, clazzUid)
      _stmt.executeUpdate()
    }
  }

  /**
   * Matches on cbEntityUid with cbType 103, the same type the details query joins to assignments.
   * With no ORDER BY, the row taken when several blocks match is whichever the database returns
   * first.
   */
  public override fun findCourseBlockByAssignmentUid(assignmentUid: Long): Flow<CourseBlock?> =
      LiveDataQuery(db, arrayOf("CourseBlock")) {
        DatabaseHelper.prepareAndUseStatement(db,
            RawQuery("SELECT * FROM CourseBlock WHERE cbEntityUid = ? AND cbType = 103", readOnly = true)) { _stmt ->
          _stmt.setLong(1, assignmentUid)
          _stmt.executeQuery().use { _rs -> if (_rs.next()) _rs.toCourseBlock() else null }
        }
      }
}
