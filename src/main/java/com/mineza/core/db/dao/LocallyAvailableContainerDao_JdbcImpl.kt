/*
 * Bulk-inserts LocallyAvailableContainer rows over JDBC through one InsertAdapter that binds only
 * laContainerUid. It picks the SQL by dbType() and throws for any other type.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.db.Database
import com.mineza.lib.db.entities.LocallyAvailableContainer
import java.sql.PreparedStatement

class LocallyAvailableContainerDao_JdbcImpl(private val db: Database) : LocallyAvailableContainerDao() {

    private val insertAdapter = object: InsertAdapter<LocallyAvailableContainer>(db) {
        override fun bind(stmt: PreparedStatement, entity: LocallyAvailableContainer) {

            // The uid is bound as given, so a zero uid is stored as 0 rather than mapped to NULL.
            stmt.setLong(1, entity.laContainerUid)
        }

        override fun getInsertSql(upsertMode: Boolean): String {
            val upsertSuffix = if(upsertMode) {
                " RETURNING laContainerUid"
            }else {
                ""
            }

            // Either branch leaves a single row for a uid that is already present: type 1 replaces
            // the existing row, and type 2 skips the new one.
            return when(dbType()) {
                1 -> {
                    """INSERT OR REPLACE INTO LocallyAvailableContainer (laContainerUid) VALUES(?)""".trimMargin()
                }
                2 -> {
                    """INSERT INTO LocallyAvailableContainer (laContainerUid) VALUES(?) ON CONFLICT (laContainerUid) DO NOTHING${upsertSuffix}""".trimMargin()
                }
                else -> throw IllegalArgumentException("Unsupported db type")
            }
        }
    }

    override suspend fun insertList(containers: List<LocallyAvailableContainer>) {
        insertAdapter.insertListAsync(containers)
    }
}
