/*
 * Maintains the parent-child joins between content entries. replaceChildren first deletes a
 * parent's existing joins to the listed children and then inserts fresh ones. updateChildren
 * changes the active flag and timestamp on joins that already exist and creates none. Both pass
 * the child list as one BIGINT array for the single IN placeholder, marked with hasListParams.
 */
package com.mineza.core.db.dao

import com.mineza.data.db.entities.ContentEntryParentChildJoin
import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.db.Database
import com.mineza.door.ext.DatabaseHelper
import java.sql.PreparedStatement

/**
 * JDBC implementation of ContentEntryParentChildJoinDao.
 */
class ContentEntryParentChildJoinDao_JdbcImpl(val db: Database) : ContentEntryParentChildJoinDao() {

    private val _insertAdapterContentEntryParentChildJoin_ = object : InsertAdapter<ContentEntryParentChildJoin>(db) {
        override fun getInsertSql(returnsId: Boolean): String = when(dbType()) {
            1 -> "INSERT INTO ContentEntryParentChildJoin (cepcjUid, cepcjParentContentEntryUid, cepcjChildContentEntryUid, cepcjActive, cepcjLct) VALUES(?, ?, ?, ?, ?)"
            2 -> "INSERT INTO ContentEntryParentChildJoin (cepcjUid, cepcjParentContentEntryUid, cepcjChildContentEntryUid, cepcjActive, cepcjLct) VALUES(COALESCE(?,nextval('ContentEntryParentChildJoin_cepcjUid_seq')), ?, ?, ?, ?)" +
                    if(returnsId) " RETURNING cepcjUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        override fun bind(stmt: PreparedStatement, entity: ContentEntryParentChildJoin) {
            // A cepcjUid of 0 is bound as null so that type 2 fills it from the sequence.
            if(entity.cepcjUid == 0L) {
                stmt.setObject(1, null)
            } else {
                stmt.setLong(1, entity.cepcjUid)
            }
            stmt.setLong(2, entity.cepcjParentContentEntryUid)
            stmt.setLong(3, entity.cepcjChildContentEntryUid)
            stmt.setBoolean(4, entity.cepcjActive)
            stmt.setLong(5, entity.cepcjLct)
        }
    }

    override fun insert(entity: ContentEntryParentChildJoin): Long = _insertAdapterContentEntryParentChildJoin_.insert(entity)

    override suspend fun insertAsync(entity: ContentEntryParentChildJoin): Long =
        _insertAdapterContentEntryParentChildJoin_.insertAsync(entity)

    /**
     * Puts the listed children under parentUid: their joins to it are replaced by new ones, active
     * when active is not 0.
     */
    override suspend fun replaceChildren(parentUid: Long, chilUidList: List<Long>, active: Long) {
        // The delete is limited to the listed children, so joins from parentUid to other children
        // are kept, and old joins are removed whatever their active state. For example, parent 7
        // with children [3, 4] and active 1 drops every 7→3 and 7→4 join and inserts two active
        // ones.
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        DELETE FROM ContentEntryParentChildJoin
         WHERE cepcjParentContentEntryUid = ?
           AND cepcjChildContentEntryUid IN (?)""", hasListParams = true, readOnly = false)) { _stmt ->
            _stmt.setLong(1, parentUid)
            _stmt.setArray(2, _stmt.connection.createArrayOf("BIGINT", chilUidList.toTypedArray()))
            _stmt.executeUpdate()
        }
        // The new objects leave cepcjUid at its default and read the clock once per child, so
        // timestamps within one call can differ slightly.
        _insertAdapterContentEntryParentChildJoin_.insertListAsync(chilUidList.map { child ->
            ContentEntryParentChildJoin().apply {
                cepcjParentContentEntryUid = parentUid
                cepcjChildContentEntryUid = child
                cepcjActive = active != 0L
                cepcjLct = System.currentTimeMillis()
            }
        })
    }

    override suspend fun updateChildren(childList: List<Long>, active: Boolean, contentEntryParent: Long) {
        // Only existing joins between contentEntryParent and the listed children change, and a
        // child with no join stays without one. The parameters come in a different order than in
        // replaceChildren, with the parent last.
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        UPDATE ContentEntryParentChildJoin
           SET cepcjActive = ?,
               cepcjLct = ?
         WHERE cepcjChildContentEntryUid IN (?)
           AND cepcjParentContentEntryUid = ?""", hasListParams = true, readOnly = false)) { _stmt ->
            _stmt.setBoolean(1, active)
            _stmt.setLong(2, System.currentTimeMillis())
            _stmt.setArray(3, _stmt.connection.createArrayOf("BIGINT", childList.toTypedArray()))
            _stmt.setLong(4, contentEntryParent)
            _stmt.executeUpdate()
        }
    }
}
