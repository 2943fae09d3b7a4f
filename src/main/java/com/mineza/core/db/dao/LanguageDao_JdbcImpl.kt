/*
 * Inserts, upserts and pages Language rows over JDBC. Two InsertAdapter objects bind the same
 * eleven values by position. One emits a plain INSERT and the other an upsert: INSERT OR REPLACE
 * on SQLite, ON CONFLICT DO UPDATE on PostgreSQL. insert and insertBlocking use the plain adapter
 * and return the row id, while replaceList sends a whole list through the upsert adapter.
 * findLanguagesAsSource builds a FindLanguagesAsSource, which runs one filtered, sorted subquery
 * twice: wrapped in LIMIT/OFFSET for each page, and wrapped in COUNT(*) for the total.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.paging.PagingSourceBase
import com.mineza.door.db.Database
import com.mineza.lib.db.entities.Language
import java.sql.PreparedStatement

class LanguageDao_JdbcImpl(val database: Database): LanguageDao() {

    /**
     * Plain insert adapter, used only by insert and insertBlocking.
     */
    private val insertAdapter = object: InsertAdapter<Language>(database) {

        override fun bind(stmt: PreparedStatement, entity: Language) {
            // A uid of 0 means unassigned and is bound as SQL NULL. On PostgreSQL the COALESCE in
            // the SQL then takes nextval from the sequence, so langUid 0 gets the next sequence
            // value, while langUid 42 is stored as 42.
            if(entity.langUid == 0L) {
                stmt.setObject(1, null)
            }else {
                stmt.setLong(1, entity.langUid)
            }
            // Parameters 2 to 11 must follow the column list in getInsertSql. If either side is
            // reordered, values are written into the wrong columns without any error.
            stmt.setString(2, entity.`name`)
            stmt.setString(3, entity.`iso_639_1_standard`)
            stmt.setString(4, entity.`iso_639_2_standard`)
            stmt.setString(5, entity.`iso_639_3_standard`)
            stmt.setString(6, entity.`language_Type`)
            stmt.setBoolean(7, entity.`languageActive`)
            stmt.setLong(8, entity.`langLocalChangeSeqNum`)
            stmt.setLong(9, entity.`langMasterChangeSeqNum`)
            stmt.setInt(10, entity.`langLastChangedBy`)
            stmt.setLong(11, entity.`langLct`)
        }

        // 1 = SQLite, 2 = PostgreSQL
        override fun getInsertSql(returnsId: Boolean): String = when(this.dbType) {
            // The SQLite string is the same whether returnsId is true or false.
            1 -> """INSERT INTO Language (langUid, name, iso_639_1_standard, iso_639_2_standard, iso_639_3_standard, Language_Type, languageActive, langLocalChangeSeqNum, langMasterChangeSeqNum, langLastChangedBy, langLct) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"""
            // RETURNING langUid is appended only when returnsId is true. Any dbType other than 1
            // or 2 throws.
            2 -> """INSERT INTO Language (langUid, name, iso_639_1_standard, iso_639_2_standard, iso_639_3_standard, Language_Type, languageActive, langLocalChangeSeqNum, langMasterChangeSeqNum, langLastChangedBy, langLct) VALUES(COALESCE(?,nextval('Language_langUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"""  + if(returnsId) " RETURNING langUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

     }

    /**
     * Upsert adapter, used only by replaceList. Its binding is identical to insertAdapter's, so
     * the parameter order must also match the column list in its own SQL.
     */
    private val upsertAdapter =
        object: InsertAdapter<Language>(database){


        override fun bind(stmt: PreparedStatement, entity: Language) {
            if(entity.langUid == 0L) {
                 stmt.setObject(1, null)
            }else {
                 stmt.setLong(1, entity.langUid)
            }
            stmt.setString(2, entity.`name`)
            stmt.setString(3, entity.`iso_639_1_standard`)
            stmt.setString(4, entity.`iso_639_2_standard`)
            stmt.setString(5, entity.`iso_639_3_standard`)
            stmt.setString(6, entity.`language_Type`)
            stmt.setBoolean(7, entity.`languageActive`)
            stmt.setLong(8, entity.`langLocalChangeSeqNum`)
            stmt.setLong(9, entity.`langMasterChangeSeqNum`)
            stmt.setInt(10, entity.`langLastChangedBy`)
            stmt.setLong(11, entity.`langLct`)
        }

        // 1 = SQLite, 2 = PostgreSQL
        override fun getInsertSql(returnsId: Boolean): String = when(this.dbType) {
            // On SQLite, a conflicting row is removed and the new row is written in its place.
            1 -> """INSERT OR REPLACE INTO Language (langUid, name, iso_639_1_standard, iso_639_2_standard, iso_639_3_standard, Language_Type, languageActive, langLocalChangeSeqNum, langMasterChangeSeqNum, langLastChangedBy, langLct) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"""
            // On a langUid conflict, every non-key column is overwritten from the incoming values.
            // A row already stored with uid 7 therefore ends up with exactly the fields of the new
            // entity.
            2 -> """INSERT INTO Language (langUid, name, iso_639_1_standard, iso_639_2_standard, iso_639_3_standard, Language_Type, languageActive, langLocalChangeSeqNum, langMasterChangeSeqNum, langLastChangedBy, langLct) VALUES(COALESCE(?,nextval('Language_langUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ON CONFLICT (langUid) DO UPDATE SET name = excluded.name,iso_639_1_standard = excluded.iso_639_1_standard,iso_639_2_standard = excluded.iso_639_2_standard,iso_639_3_standard = excluded.iso_639_3_standard,Language_Type = excluded.Language_Type,languageActive = excluded.languageActive,langLocalChangeSeqNum = excluded.langLocalChangeSeqNum,langMasterChangeSeqNum = excluded.langMasterChangeSeqNum,langLastChangedBy = excluded.langLastChangedBy,langLct = excluded.langLct"""  + if(returnsId) " RETURNING langUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

         }

/**
 * Returns the id reported by the adapter, which is the generated uid when langUid was 0.
 */
override suspend fun insert(entity: Language) : Long {
return  insertAdapter.insertAndReturnIdAsync(entity)
}

override fun insertBlocking(entity: Language) : Long {
return  insertAdapter.insertAndReturnId(entity)
}

/**
 * Each call returns a new paging source. The name and sortOrder are passed on unchanged to the
 * page and count functions.
 */
override fun findLanguagesAsSource(name: String, sortOrder: Int): PagingSource<Int, Language> =
    FindLanguagesAsSource(this, name, sortOrder)

/**
 * Each entity is inserted or replaced through the upsert adapter.
 */
override suspend fun replaceList(entityList: List<Language>) {
    upsertAdapter.insertListAsync(entityList)
}

/**
 * Holds the filter values and passes the database and the Language table name to PagingSourceBase.
 */
class FindLanguagesAsSource(private val dao: LanguageDao_JdbcImpl,private val _filterValue_name: String,private val _filterValue_sortOrder: Int) : PagingSourceBase<Language>(dao.database, arrayOf("Language")) {
/**
 * The query has five placeholders: the name for LIKE, sortOrder twice, then limit and offset.
 * FindLanguagesPageFunction fills them from the filter, the sort order, the offset and loadSize.
 * Sort orders 1, 3 and 5 sort ascending by name, iso_639_1 or iso_639_2, and 2, 4 and 6 sort
 * descending by the same columns. For sortOrder 4 the first CASE yields '' for every row, so only
 * iso_639_1 DESC orders the rows. Any other value yields '' in both keys and leaves the order
 * undefined. With loadSize 30 and offset 60, rows 61 to 90 are returned.
 */
override suspend fun loadPage(loadSize: Int, offset: Int): List<Language> {
return DatabaseHelper.prepareAndUseStatementAsync(dao.database, RawQuery("SELECT * FROM (\n" +
"        SELECT Language.* \n" +
"        FROM Language\n" +
"        WHERE name LIKE ?\n" +
"        ORDER BY CASE(?)\n" +
"            WHEN 1 THEN Language.name \n" +
"            WHEN 3 THEN Language.iso_639_1_standard \n" +
"            WHEN 5 THEN Language.iso_639_2_standard \n" +
"            ELSE ''\n" +
"        END ASC,\n" +
"        CASE(?)\n" +
"            WHEN 2 THEN Language.name \n" +
"            WHEN 4 THEN Language.iso_639_1_standard \n" +
"            WHEN 6 THEN Language.iso_639_2_standard \n" +
"            ELSE ''\n" +
"        END DESC\n" +
"    ) AS _PagingData LIMIT ? OFFSET ?", false, 0, 0, null, true, 30), FindLanguagesPageFunction(_filterValue_name, _filterValue_sortOrder, offset, loadSize))
}
/**
 * Counts every row matching the LIKE filter. The same subquery is reused without LIMIT/OFFSET, and
 * its ORDER BY does not change the count.
 */
override suspend fun count(): Int {
return DatabaseHelper.prepareAndUseStatementAsync(dao.database, RawQuery("SELECT COUNT(*) FROM (\n" +
"        SELECT Language.* \n" +
"        FROM Language\n" +
"        WHERE name LIKE ?\n" +
"        ORDER BY CASE(?)\n" +
"            WHEN 1 THEN Language.name \n" +
"            WHEN 3 THEN Language.iso_639_1_standard \n" +
"            WHEN 5 THEN Language.iso_639_2_standard \n" +
"            ELSE ''\n" +
"        END ASC,\n" +
"        CASE(?)\n" +
"            WHEN 2 THEN Language.name \n" +
"            WHEN 4 THEN Language.iso_639_1_standard \n" +
"            WHEN 6 THEN Language.iso_639_2_standard \n" +
"            ELSE ''\n" +
"        END DESC\n" +
"    ) AS _PagingCount", false, 0, 0, null, true, 30), CountLanguagesFunction(_filterValue_name, _filterValue_sortOrder))
}
}

}
