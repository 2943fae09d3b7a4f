/*
 * Stores and reads course terminology rows through one plain insert adapter and a few statements.
 * All three insert entry points share that adapter. The lookup by course reaches a terminology row
 * through Clazz.clazzTerminologyUid.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.db.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.ext.mapRows
import com.mineza.lib.db.entities.CourseTerminology
import java.sql.PreparedStatement

/**
 * JDBC implementation of CourseTerminologyDao.
 */
class CourseTerminologyDao_JdbcImpl(val db: Database) : CourseTerminologyDao() {

    private val _insertAdapterCourseTerminology_ = object : InsertAdapter<CourseTerminology>(db) {
        override fun getInsertSql(returnsId: Boolean): String = when(dbType()) {
            // Type 1 inserts the uid as bound. Type 2 draws a uid from the sequence when it is
            // null and returns it only on request. Other types throw.
            1 -> "INSERT INTO CourseTerminology (ctUid, ctTitle, ctTerminology, ctLct) VALUES(?, ?, ?, ?)"
            2 -> "INSERT INTO CourseTerminology (ctUid, ctTitle, ctTerminology, ctLct) VALUES(COALESCE(?,nextval('CourseTerminology_ctUid_seq')), ?, ?, ?)" +
                    if(returnsId) " RETURNING ctUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        override fun bind(stmt: PreparedStatement, entity: CourseTerminology) {
            // 0 stands for an unassigned uid and is bound as null.
            if(entity.ctUid == 0L) {
                stmt.setObject(1, null)
            } else {
                stmt.setLong(1, entity.ctUid)
            }
            stmt.setString(2, entity.ctTitle)
            stmt.setString(3, entity.ctTerminology)
            stmt.setLong(4, entity.ctLct)
        }
    }

    /**
     * insert and insertAsync run the same suspending adapter call.
     */
    override suspend fun insert(entity: CourseTerminology): Long = _insertAdapterCourseTerminology_.insertAsync(entity)

    override suspend fun insertAsync(entity: CourseTerminology): Long = _insertAdapterCourseTerminology_.insertAsync(entity)

    /**
     * The cast throws ClassCastException for anything that is not a CourseTerminology. This is the
     * only insert here that does not suspend.
     */
    override fun insertBlocking(entity: Any): Long = _insertAdapterCourseTerminology_.insert(entity as CourseTerminology)

    /**
     * Gives null when the course doesn't exist or when its clazzTerminologyUid matches no row.
     */
    override suspend fun getTerminologyForClazz(clazzUid: Long): CourseTerminology? =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("""
        SELECT CourseTerminology.*
          FROM CourseTerminology
               JOIN Clazz ON Clazz.clazzTerminologyUid = CourseTerminology.ctUid
         WHERE Clazz.clazzUid = ?""", readOnly = true)) { _stmt ->
            _stmt.setLong(1, clazzUid)
            _stmt.executeQuery().use { it.mapRows(CourseTerminology::class).firstOrNull() }
        }

    /**
     * Runs the same query as findByUidAsync.
     */
    override suspend fun findByUid(uid: Long): CourseTerminology? = findByUidAsync(uid)

    override suspend fun findByUidAsync(uid: Long): CourseTerminology? =
        DatabaseHelper.prepareAndUseStatement(db, RawQuery("SELECT * FROM CourseTerminology WHERE ctUid = ?", readOnly = true)) { _stmt ->
            _stmt.setLong(1, uid)
            _stmt.executeQuery().use { it.mapRows(CourseTerminology::class).firstOrNull() }
        }

    /**
     * The query has no placeholders, so the bind lambda fills none and returns 0. Rows come sorted
     * by title.
     */
    override fun findAllCourseTerminologyPagingSource(): PagingSource<Int, CourseTerminology> =
        QueryPagingSource(db, arrayOf("CourseTerminology"), "SELECT * FROM CourseTerminology ORDER BY ctTitle",
            CourseTerminology::class, bind = { 0 })
}
