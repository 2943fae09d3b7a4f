/*
 * Writes ContentCategorySchema rows through one insert adapter that picks its SQL by database type
 * and binds the entity's four columns in order. insert blocks and insertAsync suspends, and both
 * return the adapter's id.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.db.Database
import com.mineza.lib.db.entities.ContentCategorySchema
import java.sql.PreparedStatement

/**
 * JDBC implementation of ContentCategorySchemaDao.
 */
class ContentCategorySchemaDao_JdbcImpl(val db: Database) : ContentCategorySchemaDao() {

    private val _insertAdapterContentCategorySchema_ = object : InsertAdapter<ContentCategorySchema>(db) {
        // Type 1 gets four plain placeholders. Type 2 wraps the uid in COALESCE with the table's
        // sequence and adds RETURNING only when an id is asked for. Any other type throws.
        override fun getInsertSql(returnsId: Boolean): String = when(dbType()) {
            1 -> "INSERT INTO ContentCategorySchema (ctnCatSchemaUid, schemaName, schemaUrl, ctnCatSchemaLct) VALUES(?, ?, ?, ?)"
            2 -> "INSERT INTO ContentCategorySchema (ctnCatSchemaUid, schemaName, schemaUrl, ctnCatSchemaLct) VALUES(COALESCE(?,nextval('ContentCategorySchema_ctnCatSchemaUid_seq')), ?, ?, ?)" +
                    if(returnsId) " RETURNING ctnCatSchemaUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        override fun bind(stmt: PreparedStatement, entity: ContentCategorySchema) {
            // A uid of 0 is bound as null, so under type 2 COALESCE takes the next sequence value.
            // For example, uid 0 becomes nextval and uid 42 is stored as 42.
            if(entity.ctnCatSchemaUid == 0L) {
                stmt.setObject(1, null)
            } else {
                stmt.setLong(1, entity.ctnCatSchemaUid)
            }
            stmt.setString(2, entity.schemaName)
            stmt.setString(3, entity.schemaUrl)
            stmt.setLong(4, entity.ctnCatSchemaLct)
        }
    }

    override fun insert(entity: ContentCategorySchema): Long = _insertAdapterContentCategorySchema_.insert(entity)

    override suspend fun insertAsync(entity: ContentCategorySchema): Long = _insertAdapterContentCategorySchema_.insertAsync(entity)
}
