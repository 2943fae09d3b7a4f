/*
 * Inserts ContentCategory rows over JDBC through an anonymous InsertAdapter that chooses the
 * seven-column INSERT text by dbType() and binds each field in column order, and insert and
 * insertAsync forward to the adapter's id-returning calls.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.db.Database
import com.mineza.lib.db.entities.ContentCategory
import java.sql.PreparedStatement

class ContentCategoryDao_JdbcImpl (private val database: Database): ContentCategoryDao() {


    private val insertAdapter = object: InsertAdapter<ContentCategory>(database) {
        // Type 2 replaces a NULL uid with nextval of ContentCategory_contentCategoryUid_seq and
        // appends RETURNING contentCategoryUid only when useReplace is true, type 1 takes every
        // value as bound, and other types throw IllegalArgumentException.
        override fun getInsertSql(useReplace: Boolean): String = when(dbType()) {
            // PostgreSQL: a null uid is filled from the table's sequence
            2 ->
            "INSERT INTO ContentCategory (contentCategoryUid, ctnCatContentCategorySchemaUid, name, contentCategoryLocalChangeSeqNum, contentCategoryMasterChangeSeqNum, contentCategoryLastChangedBy, contentCategoryLct) " +
                    "VALUES(COALESCE(?,nextval('ContentCategory_contentCategoryUid_seq')), ?, ?, ?, ?, ?, ?)" +
                    if(useReplace) " RETURNING contentCategoryUid" else ""
            1 ->
            "INSERT INTO ContentCategory (contentCategoryUid, ctnCatContentCategorySchemaUid, name, contentCategoryLocalChangeSeqNum, contentCategoryMasterChangeSeqNum, contentCategoryLastChangedBy, contentCategoryLct) " +
                    "VALUES(?, ?, ?, ?, ?, ?, ?)"
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        override fun bind(stmt: PreparedStatement, entity: ContentCategory) {
            // A uid of 0 is bound as NULL so type 2 can take the sequence value, while a uid
            // already set, for instance by ContentCategoryDao_DoorWrapper, such as 12, is bound
            // unchanged.
            if(entity.contentCategoryUid == 0L) {
                stmt.setObject(1, null)
            }else {
                stmt.setLong(1, entity.contentCategoryUid)
            }
            // Parameter indexes must keep the column order of getInsertSql.
            // contentCategoryLastChangedBy is the only Int that is bound.
            stmt.setLong(2, entity.ctnCatContentCategorySchemaUid)
            stmt.setString(3, entity.name)
            stmt.setLong(4, entity.contentCategoryLocalChangeSeqNum)
            stmt.setLong(5, entity.contentCategoryMasterChangeSeqNum)
            stmt.setInt(6, entity.contentCategoryLastChangedBy)
            // contentCategoryLct is written as the entity holds it, since this class does not
            // stamp a time itself.
            stmt.setLong(7, entity.contentCategoryLct)
        }
    }

    override suspend fun insertAsync(entity: ContentCategory): Long {
        return insertAdapter.insertAsyncAndGiveId(entity)
    }

    override fun insert(entity: ContentCategory): Long {
        return insertAdapter.insertAndGiveId(entity)
    }

}
