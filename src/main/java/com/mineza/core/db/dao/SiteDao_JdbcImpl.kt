/*
 * Reads and writes the Site table over JDBC. Two InsertAdapters bind the nine Site columns in the
 * same order. One does a plain insert. The other upserts: with ON CONFLICT on siteUid for
 * PostgreSQL, and INSERT OR REPLACE for SQLite. updateSite binds the same fields to an UPDATE
 * keyed by siteUid. Both reads take whatever row LIMIT 1 returns. getSiteAsFlow builds its Flow
 * from getSiteAsync through LiveDataQuery, with Site named as the table it depends on.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.useStatementAsync
import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.database.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.ext.mapNextRow
import com.mineza.door.ext.useResults
import com.mineza.door.query.LiveDataQuery
import com.mineza.lib.db.entities.SiteEntity
import java.sql.PreparedStatement
import kotlinx.coroutines.flow.Flow

class SiteDao_JdbcImpl(val db: Database): SiteDao() {


    /**
     * Used only by upsertSite. On PostgreSQL, a conflicting siteUid has every other column
     * overwritten from the excluded row. On SQLite, INSERT OR REPLACE deletes the conflicting row
     * and inserts the new one.
     */
    private val _insertAdapterSite_upsert: InsertAdapter<SiteEntity> = object: InsertAdapter<SiteEntity>(db) {
        override fun bind(stmt: PreparedStatement, entity: SiteEntity) {
            // A zero siteUid is bound as NULL, so on PostgreSQL COALESCE takes
            // nextval('Site_siteUid_seq'). For example, siteUid 0 gets the next sequence value,
            // while siteUid 7 is written as 7.
            if(entity.siteUid == 0L) {
                stmt.setObject(1, null)
            }else {
                stmt.setLong(1, entity.siteUid)
            }
            // Parameters 2 to 9 follow the column list in getInsertSql. The plain adapter below
            // binds in the identical order, so a column change must be made in both adapters.
            stmt.setLong(2, entity.sitePcsn)
            stmt.setLong(3, entity.siteLcsn)
            stmt.setInt(4, entity.siteLcb)
            stmt.setLong(5, entity.siteLct)
            stmt.setString(6, entity.siteName)
            stmt.setBoolean(7, entity.guestLogin)
            stmt.setBoolean(8, entity.registrationAllowed)
            stmt.setString(9, entity.authSalt)
        }

        // RETURNING siteUid is added only for PostgreSQL when returnsId is true. Any dbType other
        // than 1 or 2 throws IllegalArgumentException.
        override fun getInsertSql(returnsId: Boolean): String {
            when (dbType) {
                // PostgreSQL
                2 -> return "INSERT INTO Site (siteUid, sitePcsn, siteLcsn, siteLcb, siteLct, siteName, guestLogin, registrationAllowed, authSalt) VALUES(COALESCE(?,nextval('Site_siteUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?) ON CONFLICT (siteUid) DO UPDATE SET sitePcsn = excluded.sitePcsn,siteLcsn = excluded.siteLcsn,siteLcb = excluded.siteLcb,siteLct = excluded.siteLct,siteName = excluded.siteName,guestLogin = excluded.guestLogin,registrationAllowed = excluded.registrationAllowed,authSalt = excluded.authSalt" + if(returnsId) " RETURNING siteUid" else ""
                // SQLite
                1 -> return "INSERT OR REPLACE INTO Site (siteUid, sitePcsn, siteLcsn, siteLcb, siteLct, siteName, guestLogin, registrationAllowed, authSalt) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)"
                else -> throw IllegalArgumentException("Unsupported db type")
            }
        }

    }

    /**
     * Used by insertSite. This SQL has no conflict clause, so a duplicate siteUid is not merged
     * the way the upsert adapter merges it.
     */
    private val _insertAdapterSite_: InsertAdapter<SiteEntity> = object: InsertAdapter<SiteEntity>(db) {
        override fun bind(stmt: PreparedStatement, entity: SiteEntity) {
            if(entity.siteUid == 0L) {
                stmt.setObject(1, null)
            }else {
                stmt.setLong(1, entity.siteUid)
            }
            stmt.setLong(2, entity.sitePcsn)
            stmt.setLong(3, entity.siteLcsn)
            stmt.setInt(4, entity.siteLcb)
            stmt.setLong(5, entity.siteLct)
            stmt.setString(6, entity.siteName)
            stmt.setBoolean(7, entity.guestLogin)
            stmt.setBoolean(8, entity.registrationAllowed)
            stmt.setString(9, entity.authSalt)
        }

        // Same SQL as the upsert adapter minus the conflict handling. RETURNING is again
        // PostgreSQL-only.
        override fun getInsertSql(returnsId: Boolean): String {
            when (dbType) {
                // PostgreSQL
                2 -> return "INSERT INTO Site (siteUid, sitePcsn, siteLcsn, siteLcb, siteLct, siteName, guestLogin, registrationAllowed, authSalt) VALUES(COALESCE(?,nextval('Site_siteUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?)" + if(returnsId) " RETURNING siteUid" else ""
                // SQLite
                1 -> return "INSERT INTO Site (siteUid, sitePcsn, siteLcsn, siteLcb, siteLct, siteName, guestLogin, registrationAllowed, authSalt) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)"
                else -> throw IllegalArgumentException("Unsupported db type")
            }
        }

    }

    /**
     * siteUid is bound last, as parameter 9, because it sits in the WHERE clause. If no row
     * matches, executeUpdate changes nothing and its count is ignored, so the call still returns
     * normally.
     */
    override suspend fun updateSite(site: SiteEntity) {
        db.useStatementAsync(RawQuery("UPDATE Site SET sitePcsn = ?, siteLcsn = ?, siteLcb = ?, siteLct = ?, siteName = ?, guestLogin = ?, registrationAllowed = ?, authSalt = ? WHERE siteUid = ?")) {  _stmt ->
            _stmt.setLong(1, site.sitePcsn)
            _stmt.setLong(2, site.siteLcsn)
            _stmt.setInt(3, site.siteLcb)
            _stmt.setLong(4, site.siteLct)
            _stmt.setString(5, site.siteName)
            _stmt.setBoolean(6, site.guestLogin)
            _stmt.setBoolean(7, site.registrationAllowed)
            _stmt.setString(8, site.authSalt)
            _stmt.setLong(9, site.siteUid)
            _stmt.executeUpdate()
        }
    }

    /**
     * LIMIT 1 with no ORDER BY reads a single Site row. The row is copied column by column, by
     * name, into a new SiteEntity.
     */
    override suspend fun getSiteAsync(): SiteEntity? {
        val _rawQueryConfig = RawQuery(sql = "SELECT * FROM Site LIMIT 1", readOnly = true)
        return DatabaseHelper.queryAsync(db, _rawQueryConfig) {  _stmt ->
            _stmt.executeQuery().useResults {  _resultSet ->
                _resultSet.mapNextRow { SiteEntity().apply{
                siteUid = _resultSet.getLong("siteUid")
                sitePcsn = _resultSet.getLong("sitePcsn")
                siteLcsn = _resultSet.getLong("siteLcsn")
                siteLcb = _resultSet.getInt("siteLcb")
                siteLct = _resultSet.getLong("siteLct")
                siteName = _resultSet.getString("siteName")
                guestLogin = _resultSet.getBoolean("guestLogin")
                registrationAllowed = _resultSet.getBoolean("registrationAllowed")
                authSalt = _resultSet.getString("authSalt")
            } } }
        }
    }

    /**
     * Reads only the authSalt column, by index 1. takeIf with wasNull yields a Kotlin null when
     * the stored value is SQL NULL.
     */
    override suspend fun getAuthSalt(): String? {
        val _rawQueryConfig = RawQuery(sql = "SELECT authSalt FROM Site LIMIT 1", readOnly = true)
        return DatabaseHelper.queryAsync(db, _rawQueryConfig) {  _stmt ->
            _stmt.executeQuery().useResults {  _resultSet ->
                _resultSet.mapNextRow { _resultSet.getString(1).takeIf { !_resultSet.wasNull() } }
            }
        }
    }

    /**
     * Each value the Flow emits comes from calling getSiteAsync on this instance. The array names
     * Site as the table the query depends on.
     */
    override fun getSiteAsFlow(): Flow<SiteEntity?> {
        return LiveDataQuery.createFlow(db, arrayOf("Site")) {
            getSiteAsync()
        }
    }

    /**
     * Returns the Long produced by the plain adapter's insertAsync.
     */
    override suspend fun insertSite(site: SiteEntity): Long = _insertAdapterSite_.insertAsync(site)

    /**
     * The adapter's result is dropped, so callers of upsertSite get no key back.
     */
    override suspend fun upsertSite(site: SiteEntity) {
        _insertAdapterSite_upsert.insertAsync(site)
    }
}
