/*
 * Inserts LanguageVariant rows over JDBC through one InsertAdapter, which both insert methods
 * share and whose id they return. The adapter binds eight values by position. Its SQL is chosen by
 * database type: on SQLite it is a plain INSERT, and on PostgreSQL an empty uid is filled from the
 * LanguageVariant_langVariantUid_seq sequence. An optional RETURNING clause is added only on
 * PostgreSQL.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.db.Database
import com.mineza.lib.db.entities.LanguageVariant
import java.sql.PreparedStatement

class LanguageVariantDao_JdbcImpl(private val database: Database): LanguageVariantDao() {

    private val insertAdapter = object: InsertAdapter<LanguageVariant>(database) {

        // Entity property names differ from the column names: languageVariantUid goes to
        // langVariantUid and languageUid to langUid. Only the position of each value links it to
        // its column.
        override fun bind(stmt: PreparedStatement, entity: LanguageVariant) {
            // A uid of 0 is bound as NULL, so on PostgreSQL the COALESCE takes the next sequence
            // value instead.
            if(entity.languageVariantUid == 0L) {
                stmt.setObject(1, null)
            }else {
                stmt.setLong(1, entity.languageVariantUid)
            }
            stmt.setLong(2, entity.`languageUid`)
            stmt.setString(3, entity.`countryCode`)
            stmt.setString(4, entity.`name`)
            stmt.setLong(5, entity.`languageVariantLocalChangeSeqNum`)
            stmt.setLong(6, entity.`languageVariantMasterChangeSeqNum`)
            stmt.setInt(7, entity.`languageVariantLastChangedBy`)
            stmt.setLong(8, entity.`languageVariantLct`)
        }

        // 1 = SQLite, 2 = PostgreSQL
        override fun getInsertSql(returnsId: Boolean): String = when(this.dbType) {
            1 -> """INSERT INTO LanguageVariant (langVariantUid, langUid, countryCode, name, langVariantLocalChangeSeqNum, langVariantMasterChangeSeqNum, langVariantLastChangedBy, langVariantLct) VALUES(?, ?, ?, ?, ?, ?, ?, ?)"""
            // RETURNING langVariantUid is appended only when returnsId is true. Any dbType other
            // than 1 or 2 throws.
            2 -> """INSERT INTO LanguageVariant (langVariantUid, langUid, countryCode, name, langVariantLocalChangeSeqNum, langVariantMasterChangeSeqNum, langVariantLastChangedBy, langVariantLct) VALUES(COALESCE(?,nextval('LanguageVariant_langVariantUid_seq')), ?, ?, ?, ?, ?, ?, ?)"""  + if(returnsId) " RETURNING langVariantUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

    }
/**
 * Returns the id reported by the adapter, which is the generated uid when languageVariantUid was
 * 0.
 */
override suspend fun insertAsync(entity: LanguageVariant) : Long {
return  insertAdapter.insertAndReturnIdAsync(entity)
}

override fun insert(entity: LanguageVariant) : Long {
return  insertAdapter.insertAndReturnId(entity)
}

}
