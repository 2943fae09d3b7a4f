// Stand-in for the maker's database runtime (not served anywhere): inserts entities through the
// SQL and binding that each DAO gives. See README, "stubs/".
package com.mineza.door

import com.mineza.door.db.Database
import com.mineza.door.ext.DatabaseHelper
import java.sql.PreparedStatement
import java.sql.Statement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds its SQL for the database type ([getInsertSql] with `true` on PostgreSQL, where the SQL ends
 * in `RETURNING` its key), binds each entity with [bind] and returns the generated keys. A list is
 * inserted in one transaction; the table written is then notified.
 */
abstract class InsertAdapter<T>(val db: Database) {

    abstract fun getInsertSql(returnsId: Boolean): String

    abstract fun bind(stmt: PreparedStatement, entity: T)

    val dbType: Int get() = db.dbType
    fun dbType(): Int = db.dbType
    fun _dbType(): Int = db.dbType
    fun databaseType(): Int = db.dbType
    val preferredInsertMode: Int get() = db.dbType

    fun insertList(entities: List<T>): List<Long> {
        val returning = db.dbType == 2
        val sql = getInsertSql(returning)
        val keys = db.openConnection().use { con ->
            con.autoCommit = false
            try {
                val stmt = if (returning) con.prepareStatement(sql)
                    else con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)
                stmt.use {
                    entities.map { entity ->
                        bind(stmt, entity)
                        val rs = if (returning) stmt.takeIf { it.execute() }?.resultSet
                            else stmt.executeUpdate().let { stmt.generatedKeys }
                        rs?.use { if (it.next()) (it.getObject(1) as? Number)?.toLong() ?: 0L else 0L } ?: 0L
                    }
                }.also { con.commit() }
            } catch (e: Exception) {
                con.rollback()
                throw e
            }
        }
        db.notifyTables(DatabaseHelper.tablesWritten(sql))
        return keys
    }

    suspend fun insertListAsync(entities: List<T>): List<Long> =
        withContext(Dispatchers.IO) { insertList(entities) }

    fun insert(entity: T): Long = insertList(listOf(entity)).first()

    suspend fun insertAsync(entity: T): Long = insertListAsync(listOf(entity)).first()

    fun insertAndReturnId(entity: T): Long = insert(entity)
    suspend fun insertAndReturnIdAsync(entity: T): Long = insertAsync(entity)
    fun insertAndGiveId(entity: T): Long = insert(entity)
    suspend fun insertAsyncAndGiveId(entity: T): Long = insertAsync(entity)
    fun insertSync(entity: T): Long = insert(entity)
    fun upsert(entity: T): Long = insert(entity)
    fun upsert(_list: List<T>): List<Long> = insertList(_list)
    suspend fun updateAsync(entity: T): Long = insertAsync(entity)
}
