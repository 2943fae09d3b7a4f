/*
 * Reads and writes ContentEntry rows over JDBC. Two insert adapters share one parameter binding:
 * the plain one only inserts, and the upsert one replaces or updates an entry whose uid already
 * exists. Single-entry lookups run one shared SQL text that joins an entry to its newest version,
 * either once or as a Flow. List lookups go through listPagingSource, which wraps a SQL text and a
 * binding lambda into a paging source over ContentEntryListItem.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.db.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.ext.mapRows
import com.mineza.door.flow.LiveDataQuery
import com.mineza.models.db.composites.ContentEntryListItem
import com.mineza.models.db.composites.ContentEntryWithContainer
import com.mineza.models.db.composites.ContentEntryWithContainerLive
import com.mineza.models.db.entities.ContentEntry
import java.sql.PreparedStatement
import kotlinx.coroutines.flow.Flow

/**
 * JDBC implementation of ContentEntryDao. An entry's children are the entries joined under it by an
 * active ContentEntryParentChildJoin; its container is its newest ContentEntryVersion.
 */
class ContentEntryDao_JdbcImpl(val db: Database) : ContentEntryDao() {

    private val _insertAdapterContentEntry_ = object : InsertAdapter<ContentEntry>(db) {
        // Type 1 uses nine plain placeholders. Type 2 fills an unset uid from the ContentEntry
        // sequence and appends RETURNING contentEntryUid only when returnsId is true. Other types
        // throw IllegalArgumentException.
        override fun getInsertSql(returnsId: Boolean): String = when(dbType()) {
            1 -> "INSERT INTO ContentEntry (contentEntryUid, title, description, leaf, primaryLanguageUid, contentCategoryUid, contentFlags, licenseType, contentEntryLastChangedTime) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)"
            2 -> "INSERT INTO ContentEntry (contentEntryUid, title, description, leaf, primaryLanguageUid, contentCategoryUid, contentFlags, licenseType, contentEntryLastChangedTime) VALUES(COALESCE(?,nextval('ContentEntry_contentEntryUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?)" +
                    if(returnsId) " RETURNING contentEntryUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        override fun bind(stmt: PreparedStatement, entity: ContentEntry) {
            // The upsert adapter reuses this method, so the parameter order must match the column
            // list of both adapters. A uid of 0 is bound as null so that type 2's COALESCE assigns
            // one.
            if(entity.contentEntryUid == 0L) {
                stmt.setObject(1, null)
            } else {
                stmt.setLong(1, entity.contentEntryUid)
            }
            stmt.setString(2, entity.title)
            stmt.setString(3, entity.description)
            stmt.setBoolean(4, entity.leaf)
            stmt.setLong(5, entity.primaryLanguageUid)
            stmt.setLong(6, entity.contentCategoryUid)
            stmt.setLong(7, entity.contentFlags)
            stmt.setInt(8, entity.licenseType)
            stmt.setLong(9, entity.contentEntryLastChangedTime)
        }
    }
    private val _insertAdapterContentEntry_upsert = object : InsertAdapter<ContentEntry>(db) {
        override fun getInsertSql(returnsId: Boolean): String = when(dbType()) {
            // Type 1 uses INSERT OR REPLACE, which swaps in the whole row on a uid clash. Type 2
            // uses ON CONFLICT to overwrite every non-key column with the incoming values and
            // keeps the existing uid.
            1 -> "INSERT OR REPLACE INTO ContentEntry (contentEntryUid, title, description, leaf, primaryLanguageUid, contentCategoryUid, contentFlags, licenseType, contentEntryLastChangedTime) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)"
            2 -> "INSERT INTO ContentEntry (contentEntryUid, title, description, leaf, primaryLanguageUid, contentCategoryUid, contentFlags, licenseType, contentEntryLastChangedTime) VALUES(COALESCE(?,nextval('ContentEntry_contentEntryUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?) ON CONFLICT (contentEntryUid) DO UPDATE SET title = excluded.title, description = excluded.description, leaf = excluded.leaf, primaryLanguageUid = excluded.primaryLanguageUid, contentCategoryUid = excluded.contentCategoryUid, contentFlags = excluded.contentFlags, licenseType = excluded.licenseType, contentEntryLastChangedTime = excluded.contentEntryLastChangedTime" +
                    if(returnsId) " RETURNING contentEntryUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        override fun bind(stmt: PreparedStatement, entity: ContentEntry) = _insertAdapterContentEntry_.bind(stmt, entity)
    }

    /**
     * The LEFT JOIN means an entry with no version still comes back, with its version columns
     * null. The subquery keeps only the version with the highest cevLct; for example, versions at
     * 100 and 250 join the one at 250. When cevLct values are equal, the database picks one. The
     * single placeholder is the entry uid.
     */
    private val withContainerSql = """
        SELECT ContentEntry.*, ContentEntryVersion.*
          FROM ContentEntry
               LEFT JOIN ContentEntryVersion
                    ON ContentEntryVersion.cevUid =
                       (SELECT Latest.cevUid
                          FROM ContentEntryVersion Latest
                         WHERE Latest.cevContentEntryUid = ContentEntry.contentEntryUid
                      ORDER BY Latest.cevLct DESC
                         LIMIT 1)
         WHERE ContentEntry.contentEntryUid = ?
    """

    override fun insert(entity: ContentEntry): Long = _insertAdapterContentEntry_.insert(entity)

    override suspend fun insertAsync(entity: ContentEntry): Long = _insertAdapterContentEntry_.insertAsync(entity)

    /**
     * Same write as upsertAsync, but the resulting uid is dropped.
     */
    override suspend fun upsert(contentEntry: ContentEntry) {
        _insertAdapterContentEntry_upsert.insertAsync(contentEntry)
    }

    override suspend fun upsertAsync(contentEntry: ContentEntry): Long = _insertAdapterContentEntry_upsert.insertAsync(contentEntry)

    override fun upsertBlocking(contentEntry: ContentEntry): Long = _insertAdapterContentEntry_upsert.insert(contentEntry)

    override suspend fun findEntryWithContainerByEntryId(entryUid: Long): ContentEntryWithContainer? =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery(withContainerSql, readOnly = true)) { _stmt ->
            _stmt.setLong(1, entryUid)
            // Only the first mapped row is kept, which is null when no entry has the uid.
            _stmt.executeQuery().use { it.mapRows(ContentEntryWithContainer::class).firstOrNull() }
        }

    override fun findEntryWithContainerByEntryIdLive(entryUid: Long): Flow<ContentEntryWithContainerLive> =
        LiveDataQuery(db, arrayOf("ContentEntry", "ContentEntryVersion")) {
            DatabaseHelper.prepareAndUseStatement(db, RawQuery(withContainerSql, readOnly = true)) { _stmt ->
                _stmt.setLong(1, entryUid)
                // When no entry matches, an empty ContentEntryWithContainerLive is emitted instead
                // of null, so the flow's values stay non-null.
                _stmt.executeQuery().use { it.mapRows(ContentEntryWithContainerLive::class).firstOrNull() }
                    ?: ContentEntryWithContainerLive()
            }
        }

    /**
     * Loads the whole row and takes its title; null when no entry has the uid.
     */
    override suspend fun findTitleByUidAsync(uid: Long): String? = findByUidAsync(uid)?.title

    override suspend fun findByUidAsync(uid: Long): ContentEntry? =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("SELECT * FROM ContentEntry WHERE contentEntryUid = ?", readOnly = true)) { _stmt ->
            _stmt.setLong(1, uid)
            _stmt.executeQuery().use { it.mapRows(ContentEntry::class).firstOrNull() }
        }

    /**
     * Blocks the calling thread in runBlocking until the suspending lookup returns.
     */
    override fun findByUid(uid: Long): ContentEntry? = kotlinx.coroutines.runBlocking { findByUidAsync(uid) }

    /**
     * The parent's children in the language langUid and category filter (0 for any), with a content
     * flag bit of contentFlag (0 for any), and only those of a known licence when licenseType.
     * sortOrder 1 sorts by title ascending, 2 descending.
     */
    override fun getChildrenByParentUidWithCategoryFilterOrderByName(parentUid: Long, langUid: Long, filter: Long,
            contentFlag: Long, sortOrder: Int, licenseType: Boolean): PagingSource<Int, ContentEntryListItem> =
        listPagingSource("""
            SELECT ContentEntry.*
              FROM ContentEntryParentChildJoin
                   JOIN ContentEntry ON ContentEntry.contentEntryUid = ContentEntryParentChildJoin.cepcjChildContentEntryUid
             WHERE ContentEntryParentChildJoin.cepcjParentContentEntryUid = ?
               AND ContentEntryParentChildJoin.cepcjActive
               AND (? = 0 OR ContentEntry.primaryLanguageUid = ?)
               AND (? = 0 OR ContentEntry.contentCategoryUid = ?)
               AND (? = 0 OR (ContentEntry.contentFlags & ?) > 0)
               AND (NOT CAST(? AS BOOLEAN) OR ContentEntry.licenseType != 0)
             ORDER BY CASE(?) WHEN 1 THEN ContentEntry.title ELSE '' END ASC,
                      CASE(?) WHEN 2 THEN ContentEntry.title ELSE '' END DESC
        """) { stmt ->
            stmt.setLong(1, parentUid)
            // Each optional filter binds its value twice. The first copy feeds the "? = 0" test
            // that switches the filter off, and the second is compared with the column. For
            // example, langUid 0 keeps every language, while langUid 5 keeps only entries whose
            // primaryLanguageUid is 5. filter works the same way on contentCategoryUid.
            stmt.setLong(2, langUid)
            stmt.setLong(3, langUid)
            stmt.setLong(4, filter)
            stmt.setLong(5, filter)
            // contentFlag is a bit mask, and any shared bit keeps the entry. For example, 6 keeps
            // entries with bit 2 or bit 4 set and drops one whose flags are 1.
            stmt.setLong(6, contentFlag)
            stmt.setLong(7, contentFlag)
            // false makes NOT CAST(? AS BOOLEAN) true, so every licence passes. true keeps only
            // entries whose licenseType is not 0.
            stmt.setBoolean(8, licenseType)
            // sortOrder is bound to both CASE terms. 1 makes the first term sort by title
            // ascending and the second a constant; 2 does the reverse. Any other value leaves both
            // constant, so the order is unspecified.
            stmt.setInt(9, sortOrder)
            stmt.setInt(10, sortOrder)
            // Returns 10, the number of placeholders set above; the one-placeholder queries below
            // return 1 in the same way.
            10
        }

    /**
     * Lists the children of uid through active joins only, sorted by title, so an inactive join
     * hides a child while the join row remains.
     */
    override fun findChildrenByParentUid(uid: Long): PagingSource<Int, ContentEntryListItem> =
        listPagingSource("""
            SELECT ContentEntry.*
              FROM ContentEntryParentChildJoin
                   JOIN ContentEntry ON ContentEntry.contentEntryUid = ContentEntryParentChildJoin.cepcjChildContentEntryUid
             WHERE ContentEntryParentChildJoin.cepcjParentContentEntryUid = ?
               AND ContentEntryParentChildJoin.cepcjActive
             ORDER BY ContentEntry.title
        """) { stmt -> stmt.setLong(1, uid); 1 }

    /**
     * Mirrors findChildrenByParentUid: it joins on the parent column and filters on the child
     * column, so an entry with several parents lists each one.
     */
    override fun findParentsByChildUid(uid: Long): PagingSource<Int, ContentEntryListItem> =
        listPagingSource("""
            SELECT ContentEntry.*
              FROM ContentEntryParentChildJoin
                   JOIN ContentEntry ON ContentEntry.contentEntryUid = ContentEntryParentChildJoin.cepcjParentContentEntryUid
             WHERE ContentEntryParentChildJoin.cepcjChildContentEntryUid = ?
               AND ContentEntryParentChildJoin.cepcjActive
             ORDER BY ContentEntry.title
        """) { stmt -> stmt.setLong(1, uid); 1 }

    /**
     * Every list query reads ContentEntry and ContentEntryParentChildJoin, so both table names are
     * passed along with the SQL, the row type and the binding lambda.
     */
    private fun listPagingSource(sql: String, bind: (PreparedStatement) -> Int): PagingSource<Int, ContentEntryListItem> =
        QueryPagingSource(db, arrayOf("ContentEntry", "ContentEntryParentChildJoin"), sql, ContentEntryListItem::class, bind = bind)
}
