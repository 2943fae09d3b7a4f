/*
 * Stores and reads discussion posts over JDBC, writing through two insert adapters and reading
 * through raw SQL passed with a parameter object to DatabaseHelper.useStatementAsync. Writes go
 * entity to bind() to PreparedStatement, using SQL picked by dbType(): one adapter overwrites an
 * existing uid and the other only inserts. The two paging sources each pair a loadPage() query
 * with a count() that wraps the same inner SELECT, so totals match the rows served. Beyond the db
 * handle and the two adapters built from it, the class holds no state, and no call needs to come
 * before another.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.flow.LiveDataQuery
import com.mineza.door.paging.PagingSourceBase
import com.mineza.door.db.Database
import com.mineza.model.db.composites.DiscussionPostWithAuthor
import com.mineza.lib.db.entities.DiscussionPost
import com.mineza.model.db.entities.DiscussionPostWithStats
import java.sql.PreparedStatement
import kotlinx.coroutines.flow.Flow
import androidx.paging.PagingSource

/**
 * Each query and adapter runs against the db handle passed in, and both adapters are built from it
 * when the object is created.
 */
class DiscussionPostDao_JdbcImpl(public val db: Database,) : DiscussionPostDao() {

  /**
   * The upsert adapter, used only by updatePost, replaces the row when the uid already exists.
   */
  private val _insertAdapterDiscussionPost_upsert: InsertAdapter<DiscussionPost> =
      object : InsertAdapter<DiscussionPost>(db) {
    // Type 1 uses SQLite's INSERT OR REPLACE and never appends RETURNING, whatever returnsId is.
    // Type 2 uses PostgreSQL syntax: COALESCE takes the next value of
    // DiscussionPost_discussionPostUid_seq when the uid is bound as NULL, and ON CONFLICT copies
    // every other column from the incoming row. Any other type throws IllegalArgumentException.
    public override fun getInsertSql(returnsId: Boolean): String = when (dbType()) {
      1 -> "INSERT OR REPLACE INTO DiscussionPost (discussionPostUid, discussionPostReplyToPostUid, discussionPostTitle, discussionPostMessage, discussionPostStartDate, discussionPostCourseBlockUid, dpDeleted, discussionPostStartedPersonUid, discussionPostClazzUid, discussionPostLct) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
      2 -> "INSERT INTO DiscussionPost (discussionPostUid, discussionPostReplyToPostUid, discussionPostTitle, discussionPostMessage, discussionPostStartDate, discussionPostCourseBlockUid, dpDeleted, discussionPostStartedPersonUid, discussionPostClazzUid, discussionPostLct) VALUES(COALESCE(?,nextval('DiscussionPost_discussionPostUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?, ?) ON CONFLICT (discussionPostUid) DO UPDATE SET discussionPostReplyToPostUid = excluded.discussionPostReplyToPostUid,discussionPostTitle = excluded.discussionPostTitle,discussionPostMessage = excluded.discussionPostMessage,discussionPostStartDate = excluded.discussionPostStartDate,discussionPostCourseBlockUid = excluded.discussionPostCourseBlockUid,dpDeleted = excluded.dpDeleted,discussionPostStartedPersonUid = excluded.discussionPostStartedPersonUid,discussionPostClazzUid = excluded.discussionPostClazzUid,discussionPostLct = excluded.discussionPostLct"+(if(returnsId) " RETURNING discussionPostUid" else "")
      else -> throw IllegalArgumentException("Unsupported db type")
    }

    // A uid of 0 is bound as SQL NULL so the database supplies one. Placeholder positions 1 to 10
    // must follow the column order in getInsertSql.
    public override fun bind(stmt: PreparedStatement, entity: DiscussionPost) {if(entity.discussionPostUid == 0L){
          stmt.setObject(1, null)
        }else{
          stmt.setLong(1, entity.discussionPostUid)
        }
        
        stmt.setLong(2, entity.discussionPostReplyToPostUid)
        
        stmt.setString(3, entity.discussionPostTitle)
        
        stmt.setString(4, entity.discussionPostMessage)
        
        stmt.setLong(5, entity.discussionPostStartDate)
        
        stmt.setLong(6, entity.discussionPostCourseBlockUid)
        
        stmt.setBoolean(7, entity.dpDeleted)
        
        stmt.setLong(8, entity.discussionPostStartedPersonUid)
        
        stmt.setLong(9, entity.discussionPostClazzUid)
        
        stmt.setLong(10, entity.discussionPostLct)
        
          }
    }

  /**
   * The plain adapter backs insert, insertAsync and insertAndReturnId, and has no conflict clause.
   */
  private val _insertAdapterDiscussionPost_: InsertAdapter<DiscussionPost> =
      object : InsertAdapter<DiscussionPost>(db) {
    // This SQL is the upsert SQL without OR REPLACE or ON CONFLICT, so a uid that already exists
    // is not overwritten.
    public override fun getInsertSql(returnsId: Boolean): String = when (dbType()) {
      1 -> "INSERT INTO DiscussionPost (discussionPostUid, discussionPostReplyToPostUid, discussionPostTitle, discussionPostMessage, discussionPostStartDate, discussionPostCourseBlockUid, dpDeleted, discussionPostStartedPersonUid, discussionPostClazzUid, discussionPostLct) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
      2 -> "INSERT INTO DiscussionPost (discussionPostUid, discussionPostReplyToPostUid, discussionPostTitle, discussionPostMessage, discussionPostStartDate, discussionPostCourseBlockUid, dpDeleted, discussionPostStartedPersonUid, discussionPostClazzUid, discussionPostLct) VALUES(COALESCE(?,nextval('DiscussionPost_discussionPostUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?, ?)"+(if(returnsId) " RETURNING discussionPostUid" else "")
      else -> throw IllegalArgumentException("Unsupported db type")
    }

    // This binding repeats the upsert adapter's binding exactly. A column added to one adapter's
    // SQL must be added to both adapters, at the same placeholder position.
    public override fun bind(stmt: PreparedStatement, entity: DiscussionPost) {if(entity.discussionPostUid == 0L){
          stmt.setObject(1, null)
        }else{
          stmt.setLong(1, entity.discussionPostUid)
        }
        
        stmt.setLong(2, entity.discussionPostReplyToPostUid)
        
        stmt.setString(3, entity.discussionPostTitle)
        
        stmt.setString(4, entity.discussionPostMessage)
        
        stmt.setLong(5, entity.discussionPostStartDate)
        
        stmt.setLong(6, entity.discussionPostCourseBlockUid)
        
        stmt.setBoolean(7, entity.dpDeleted)
        
        stmt.setLong(8, entity.discussionPostStartedPersonUid)
        
        stmt.setLong(9, entity.discussionPostClazzUid)
        
        stmt.setLong(10, entity.discussionPostLct)
        
          }
    }

  /**
   * This goes through the upsert adapter, while insert and insertAndReturnId use the plain
   * insert and fail on an existing uid.
   */
  override suspend fun updatePost(entity: DiscussionPost) {
    _insertAdapterDiscussionPost_upsert.insertAsync(entity)
  }

  /**
   * This returns whatever insertAndReturnIdAsync on the plain adapter reports. On type 2,
   * returnsId adds RETURNING discussionPostUid, so a post with uid 0 gets back its sequence value.
   */
  public suspend fun insertAndReturnId(entity: DiscussionPost): Long =
      _insertAdapterDiscussionPost_.insertAndReturnIdAsync(entity)

  /**
   * Blocking counterpart of insertAndReturnId, on the same plain adapter.
   */
  public override fun insert(entity: DiscussionPost): Long =
      _insertAdapterDiscussionPost_.insertAndReturnId(entity)

  /**
   * This delegates so that both suspending insert entry points go through one path.
   */
  public override suspend fun insertAsync(entity: DiscussionPost): Long =
      insertAndReturnId(entity)

  /**
   * This pages a course block's top-level posts, those whose discussionPostReplyToPostUid is 0.
   * Each post gets its author's name and thumbnail, its latest reply and its live-reply count. The
   * array lists the three tables the query reads.
   */
  override fun findPagedPosts(courseBlockUid: Long, includeDeleted: Boolean):
      PagingSource<Int, DiscussionPostWithStats> =
      object : PagingSourceBase<DiscussionPostWithStats>(db, arrayOf("Person", "PersonPicture",
          "DiscussionPost")) {
    // The placeholders take, in this order, courseBlockUid, includeDeleted (compared as an integer
    // with 1), limit and offset, which is the order of the arguments to TopLevelPostsPageQuery.
    // The reply count skips rows with dpDeleted set. The latest reply is the child with the
    // greatest start date, and postLatestMessageTimestamp is 0 when no reply exists. Posts are
    // newest first, so limit 20 with offset 40 gives the 41st to 60th newest.
    override suspend fun loadPage(limit: Int, offset: Int): List<DiscussionPostWithStats> =
        DatabaseHelper.useStatementAsync(this@DiscussionPostDao_JdbcImpl.db, RawQuery(
          "SELECT * FROM (\n        SELECT DiscussionPost.*,\n               Person.firstNames as authorPersonFirstNames,\n               Person.lastName as authorPersonLastName,\n               PersonPicture.personPictureThumbnailUri AS authorPictureUri,\n               MostRecentReply.discussionPostMessage AS postLatestMessage,\n               COALESCE(MostRecentReply.discussionPostStartDate, 0) AS postLatestMessageTimestamp,\n               (SELECT COUNT(*)\n                  FROM DiscussionPost DiscussionPostReplies\n                 WHERE DiscussionPostReplies.discussionPostReplyToPostUid = DiscussionPost.discussionPostUid\n                   AND NOT DiscussionPostReplies.dpDeleted\n               ) AS postRepliesCount\n          FROM DiscussionPost\n               LEFT JOIN DiscussionPost AS MostRecentReply\n                         ON MostRecentReply.discussionPostUid = \n                            (SELECT MostRecentReplyInner.discussionPostUid\n                               FROM DiscussionPost AS MostRecentReplyInner\n                              WHERE MostRecentReplyInner.discussionPostReplyToPostUid = DiscussionPost.discussionPostUid\n                           ORDER BY MostRecentReplyInner.discussionPostStartDate DESC\n                              LIMIT 1  \n                            )\n               LEFT JOIN Person \n                         ON Person.personUid = DiscussionPost.discussionPostStartedPersonUid\n               LEFT JOIN PersonPicture\n                         ON PersonPicture.personPictureUid = DiscussionPost.discussionPostStartedPersonUid\n         WHERE DiscussionPost.discussionPostCourseBlockUid = ?\n           AND DiscussionPost.discussionPostReplyToPostUid = 0\n           AND (NOT DiscussionPost.dpDeleted OR CAST(? AS INTEGER) = 1)\n      ORDER BY DiscussionPost.discussionPostStartDate DESC          \n    ) AS _PagingData LIMIT ? OFFSET ?",
          false, 0, 0, null, true, 30), TopLevelPostsPageQuery(courseBlockUid,includeDeleted, limit, offset))

    // This wraps the same inner query as loadPage(), so the count matches the rows paged. Any filter
    // change must be made in both.
    override suspend fun count(): Int = DatabaseHelper.useStatementAsync(this@DiscussionPostDao_JdbcImpl.db,
        RawQuery(
        "SELECT COUNT(*) FROM (\n        SELECT DiscussionPost.*,\n               Person.firstNames as authorPersonFirstNames,\n               Person.lastName as authorPersonLastName,\n               PersonPicture.personPictureThumbnailUri AS authorPictureUri,\n               MostRecentReply.discussionPostMessage AS postLatestMessage,\n               COALESCE(MostRecentReply.discussionPostStartDate, 0) AS postLatestMessageTimestamp,\n               (SELECT COUNT(*)\n                  FROM DiscussionPost DiscussionPostReplies\n                 WHERE DiscussionPostReplies.discussionPostReplyToPostUid = DiscussionPost.discussionPostUid\n                   AND NOT DiscussionPostReplies.dpDeleted\n               ) AS postRepliesCount\n          FROM DiscussionPost\n               LEFT JOIN DiscussionPost AS MostRecentReply\n                         ON MostRecentReply.discussionPostUid = \n                            (SELECT MostRecentReplyInner.discussionPostUid\n                               FROM DiscussionPost AS MostRecentReplyInner\n                              WHERE MostRecentReplyInner.discussionPostReplyToPostUid = DiscussionPost.discussionPostUid\n                           ORDER BY MostRecentReplyInner.discussionPostStartDate DESC\n                              LIMIT 1  \n                            )\n               LEFT JOIN Person \n                         ON Person.personUid = DiscussionPost.discussionPostStartedPersonUid\n               LEFT JOIN PersonPicture\n                         ON PersonPicture.personPictureUid = DiscussionPost.discussionPostStartedPersonUid\n         WHERE DiscussionPost.discussionPostCourseBlockUid = ?\n           AND DiscussionPost.discussionPostReplyToPostUid = 0\n           AND (NOT DiscussionPost.dpDeleted OR CAST(? AS INTEGER) = 1)\n      ORDER BY DiscussionPost.discussionPostStartDate DESC          \n    ) AS _PagingCount",
        false, 0, 0, null, true, 30), CountTopLevelPostsQuery(courseBlockUid,includeDeleted))
  }

  /**
   * This emits the results of FindByUidLiveQuery for the given uid, with DiscussionPost as the
   * only table passed.
   */
  public override fun findTitleLive(uid: Long): Flow<String?> = LiveDataQuery.queryFlow(db,
      arrayOf("DiscussionPost"), FindByUidLiveQuery(this, uid))

  /**
   * The SELECT has no dpDeleted filter, so a soft-deleted post is still returned. The result is
   * null only when no row has that uid.
   */
  public override suspend fun findPostByUid(uid: Long): DiscussionPost? =
      DatabaseHelper.useStatementAsync(db, RawQuery(
      "\n        SELECT * \n         FROM DiscussionPost\n        WHERE DiscussionPost.discussionPostUid = ?\n    ",
      false, 0, 0, null, true, 30), FindByUidQuery(uid))

  /**
   * This pages one thread: the post whose uid is postUid, plus the posts whose
   * discussionPostReplyToPostUid is postUid. Each row gets the author's name and thumbnail
   * picture.
   */
  override fun findPagedPostsByType(postUid: Long, includeDeleted: Boolean):
      PagingSource<Int, DiscussionPostWithAuthor> = object : PagingSourceBase<DiscussionPostWithAuthor>(db,
      arrayOf("Person", "PersonPicture", "DiscussionPost")) {
    // The SQL has five placeholders, but FindRepliesPageQuery gets four values, so postUid fills
    // both of the first two. The CASE sorts rows with discussionPostReplyToPostUid 0 ahead of all
    // others, and the start date sorts newest first after that. For example, if post 7 has replies
    // 8 (start date 100) and 9 (start date 200), the order is 7, 9, 8. A postUid that is itself a
    // reply sorts together with its own replies.
    public override suspend fun loadPage(limit: Int, offset: Int): List<DiscussionPostWithAuthor> =
        DatabaseHelper.useStatementAsync(this@DiscussionPostDao_JdbcImpl.db, RawQuery(
        "SELECT * FROM (\n        SELECT DiscussionPost.*,\n               Person.firstNames,\n               Person.lastName,\n               PersonPicture.personPictureThumbnailUri AS personPictureUri\n          FROM DiscussionPost\n               LEFT JOIN Person\n                         ON Person.personUid = DiscussionPost.discussionPostStartedPersonUid\n               LEFT JOIN PersonPicture\n                         ON PersonPicture.personPictureUid = DiscussionPost.discussionPostStartedPersonUid\n         WHERE (DiscussionPost.discussionPostUid = ?\n                 OR DiscussionPost.discussionPostReplyToPostUid= ?)\n           AND (NOT DiscussionPost.dpDeleted OR CAST(? AS INTEGER) = 1)      \n            -- Always get the starting post first, followed by replies\n      ORDER BY CASE(DiscussionPost.discussionPostReplyToPostUid)\n               WHEN 0 THEN 0\n               ELSE 1 END ASC,\n               DiscussionPost.discussionPostStartDate DESC \n    ) AS _PagingData LIMIT ? OFFSET ?",
        false, 0, 0, null, true, 30), FindRepliesPageQuery(postUid,includeDeleted, limit, offset))

    // This must keep the same WHERE clause as loadPage() so paging totals agree.
    public override suspend fun count(): Int = DatabaseHelper.useStatementAsync(this@DiscussionPostDao_JdbcImpl.db,
        RawQuery(
        "SELECT COUNT(*) FROM (\n        SELECT DiscussionPost.*,\n               Person.firstNames,\n               Person.lastName,\n               PersonPicture.personPictureThumbnailUri AS personPictureUri\n          FROM DiscussionPost\n               LEFT JOIN Person\n                         ON Person.personUid = DiscussionPost.discussionPostStartedPersonUid\n               LEFT JOIN PersonPicture\n                         ON PersonPicture.personPictureUid = DiscussionPost.discussionPostStartedPersonUid\n         WHERE (DiscussionPost.discussionPostUid = ?\n                 OR DiscussionPost.discussionPostReplyToPostUid= ?)\n           AND (NOT DiscussionPost.dpDeleted OR CAST(? AS INTEGER) = 1)      \n            -- Always get the starting post first, followed by replies\n      ORDER BY CASE(DiscussionPost.discussionPostReplyToPostUid)\n               WHEN 0 THEN 0\n               ELSE 1 END ASC,\n               DiscussionPost.discussionPostStartDate DESC \n    ) AS _PagingCount",
        false, 0, 0, null, true, 30), CountRepliesQuery(postUid,includeDeleted))
  }

  /**
   * This is a soft delete or restore. It changes only dpDeleted and discussionPostLct and removes
   * no row, so paging queries hide the post unless includeDeleted is true. A uid with no row
   * changes nothing.
   */
  override suspend fun updatePostStatus(
    uid: Long,
    deleted: Boolean,
    lct: Long,
  ) {
    // UpdateDeletedQuery gets deleted, lct and uid in the same order as the two SET placeholders
    // and then the WHERE placeholder. Reordering either side would write the uid into the wrong
    // column.
    DatabaseHelper.useStatementAsync(db, RawQuery(
        "\n        UPDATE DiscussionPost\n           SET dpDeleted = ?,\n               discussionPostLct = ?\n         WHERE discussionPostUid = ?   \n    ",
        false, 0, 0, null, false, 30), UpdateDeletedQuery(deleted, lct, uid))
  }
}
