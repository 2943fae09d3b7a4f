/*
 * Inserts PersonAuth and AccessToken rows through two InsertAdapter objects. Each adapter picks
 * its SQL from dbType() and binds an entity's fields in column order. The DAO methods pass the
 * entity to the matching adapter. Only for PersonAuth does type 2 let a sequence fill a missing
 * uid. Any type other than 1 or 2 throws IllegalArgumentException when the SQL is built.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.db.Database
import com.mineza.model.db.entity.PersonAuthEntity
import com.mineza.core.domain.auth.AccessTokenEntity
import java.sql.PreparedStatement

class PersonAuthDao_JdbcImpl(private val db: Database): PersonAuthDao() {

    /**
     * Token rows have no sequence-backed key, so the type 2 statement differs only by the optional
     * RETURNING token clause.
     */
    private val accessTokenAdapter =
        object: InsertAdapter<AccessTokenEntity>(db){
            override fun getInsertSql(returning: Boolean): String {
                return when(dbType()) {
                    1 -> "INSERT INTO AccessToken (token, accessTokenPersonUid, expires) VALUES(?, ?, ?)"
                    2 -> "INSERT INTO AccessToken (token, accessTokenPersonUid, expires) VALUES(?, ?, ?)${if(returning) " RETURNING token" else ""}"
                    else -> throw IllegalArgumentException("Unsupported db type")
                }
            }

            // Parameter order must match the column list: token, accessTokenPersonUid, expires.
            override fun bind(stmt: PreparedStatement, entity: AccessTokenEntity) {
                stmt.setString(1, entity.token)
                stmt.setLong(2, entity.accessTokenPersonUid)
                stmt.setLong(3, entity.expires)
            }

        }

    private val insertAdapter = object: InsertAdapter<PersonAuthEntity>(db){
        override fun getInsertSql(returning: Boolean): String {
            // Statement differs by database type; type 2 uses sequences and RETURNING
            return when(dbType()) {
                1 -> "INSERT INTO PersonAuth (personAuthUid, passwordHash, personAuthStatus) VALUES(?, ?, ?)"
                2 -> "INSERT INTO PersonAuth (personAuthUid, passwordHash, personAuthStatus) VALUES(COALESCE(?,nextval('PersonAuth_personAuthUid_seq')), ?, ?)${if(returning) " RETURNING personAuthUid" else ""}"
                else -> throw IllegalArgumentException("Unsupported db type")
            }
        }

        override fun bind(stmt: PreparedStatement, entity: PersonAuthEntity) {
            // Zero means no uid was set and is bound as SQL NULL. Under type 2, COALESCE then uses
            // nextval. The type 1 statement has no COALESCE, so the NULL is sent as the column
            // value.
            if(entity.personAuthUid == 0L) {
                stmt.setObject(1, null)
            }else {
                stmt.setLong(1, entity.personAuthUid)
            }
            stmt.setString(2, entity.passwordHash)
            stmt.setInt(3, entity.personAuthStatus)
        }
    }

    override suspend fun insertAsync(entity: PersonAuthEntity): Long {
        // Gives back the id from insertAndReturnIdAsync, not entity.personAuthUid, which stays 0 when
        // the sequence assigned it.
        return insertAdapter.insertAndReturnIdAsync(entity)
    }

    /**
     * This blocking path calls insert, not insertAndReturnIdAsync, so it returns whatever the
     * adapter's insert gives back.
     */
    override fun insert(entity: PersonAuthEntity): Long {
        return insertAdapter.insert(entity)
    }

    /**
     * Any value from the adapter is dropped, so callers get no key back for the token.
     */
    override suspend fun insertAccessToken(token: AccessTokenEntity) {
        accessTokenAdapter.insertAsync(token)
    }
}
