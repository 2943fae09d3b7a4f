/*
 * Runs the DeletedItem queries as plain SQL: each method hands a RawQuery to db.useStatementAsync
 * along with a lambda class that binds the arguments and, for reads, maps the result.
 * markItemsDeleted builds one DeletedItem row from a content entry join. findDeletedItemsForUser
 * pages one person's deleted items through PagingSourceBase. markListDeleted changes the status
 * and modification time of chosen rows. readOnly is false for the two writes and true for the two
 * reads.
 */
package com.mineza.core.db.dao

import com.mineza.door.RawQuery
import com.mineza.door.ext.useStatementAsync
import com.mineza.door.paging.PagingSourceBase
import com.mineza.door.room.Database
import com.mineza.lib.db.entities.DeletedItem

class DeletedItemDao_JdbcImpl(val db: Database): DeletedItemDao() {


    /**
     * INSERT ... SELECT with no FROM clause, so each call inserts exactly one row, with
     * delItemEntityTable fixed at 7 and delItemStatus at 1. The join uid is looked up twice: once
     * for the child entry's title and once for NOT leaf as the folder flag. If no join or entry
     * matches, both scalar subqueries give NULL and the row is still inserted.
     * InsertDeletedItemsLambda must fill all six placeholders in their textual order from the
     * three arguments.
     */
    override suspend fun markItemsDeleted(joinUid: Long, timeDeleted: Long, deletedByPersonUid: Long) {
        db.useStatementAsync(RawQuery("""
        INSERT INTO DeletedItem(delItemName, delItemIconUri, delItemLastModTime, delItemTimeDeleted, delItemEntityTable, delItemEntityUid, delItemDeletedByPersonUid, delItemStatus, delItemIsFolder)
        SELECT (SELECT ContentEntry.title
                  FROM ContentEntry
                 WHERE ContentEntry.contentEntryUid = 
                       (SELECT ContentEntryParentChildJoin.cepcjChildContentEntryUid
                          FROM ContentEntryParentChildJoin
                         WHERE ContentEntryParentChildJoin.cepcjUid = ?)) AS delItemName,
               NULL as delItemIconUri,
               ? AS delItemLastModTime,
               ? AS delItemTimeDeleted,
               7 AS delItemEntityTable,
               ? AS delItemEntityUid,
               ? AS delItemDeletedByPersonUid,
               1 AS delItemStatus,
               (SELECT NOT ContentEntry.leaf
                  FROM ContentEntry
                 WHERE ContentEntry.contentEntryUid = 
                       (SELECT ContentEntryParentChildJoin.cepcjChildContentEntryUid
                          FROM ContentEntryParentChildJoin
                         WHERE ContentEntryParentChildJoin.cepcjUid = ?)) AS delItemIsFolder
    """, readOnly = false),
                InsertDeletedItemsLambda(
                        joinUid, timeDeleted, deletedByPersonUid))
    }


    override fun findDeletedItemsForUser(personUid: Long, showAll: Boolean): androidx.paging.PagingSource<kotlin.Int, DeletedItem> {
        val db = this.db
        return object: PagingSourceBase<DeletedItem>(db, arrayOf("DeletedItem")){
            /**
             * CAST(? AS INTEGER) = 1 lets showAll bypass the status filter: true returns every
             * item deleted by personUid, false only rows with delItemStatus 1. Rows come newest
             * deletion first, and LIMIT/OFFSET cut one page, e.g. limit 20 and offset 40 give rows
             * 41 to 60.
             */
            override suspend fun loadPage(limit: Int, offset: Int): List<DeletedItem> {
                return db.useStatementAsync(RawQuery("""SELECT * FROM (
        SELECT DeletedItem.*
          FROM DeletedItem
         WHERE (  (CAST(? AS INTEGER) = 1)
                OR DeletedItem.delItemStatus = 1)
           AND DeletedItem.delItemDeletedByPersonUid = ?       
      ORDER BY DeletedItem.delItemTimeDeleted DESC            
    ) AS _PagingData LIMIT ? OFFSET ?""", readOnly = true),
                        LoadDeletedItemPageLambda(
                        showAll, personUid, limit, offset))
            }

            /**
             * Wraps the same inner query as loadPage so the total matches the pages; a filter
             * change in one string must be made in the other.
             */
            override suspend fun count(): Int {
                return db.useStatementAsync(RawQuery("""SELECT COUNT(*) FROM (
        SELECT DeletedItem.*
          FROM DeletedItem
         WHERE (  (CAST(? AS INTEGER) = 1)
                OR DeletedItem.delItemStatus = 1)
           AND DeletedItem.delItemDeletedByPersonUid = ?       
      ORDER BY DeletedItem.delItemTimeDeleted DESC            
    ) AS _PagingCount""", readOnly = true), CountDeletedItemsLambda(
                        showAll, personUid))
            }

        }
    }


    /**
     * The whole list goes to the single IN (?) placeholder through UpdateDeletedItemStatusLambda;
     * rows not in the list are left as they are.
     */
    override suspend fun markListDeleted(list: List<Long>, status: Int, lastModTime: Long) {
        db.useStatementAsync(RawQuery("""
        UPDATE DeletedItem
           SET delItemStatus = ?,
               delItemLastModTime = ?
         WHERE delItemUid IN (?)
    """, true, readOnly = false),
                UpdateDeletedItemStatusLambda(
                        status, lastModTime, list))
    }

}
