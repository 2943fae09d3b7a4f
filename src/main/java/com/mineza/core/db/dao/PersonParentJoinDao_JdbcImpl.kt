/*
 * Reads and writes PersonParentJoin rows through JDBC against the given Database, implementing
 * PersonParentJoinDao. Inserts go through an InsertAdapter that chooses SQLite or PostgreSQL
 * upsert SQL by dbType and binds entity fields by position. The update and the three queries run
 * fixed SQL through DatabaseHelper's async helpers. Query results are copied column by column, by
 * name, into new entity objects, and the uid lookup also builds the joined minor Person when one
 * is found.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.room.Database
import com.mineza.lib.db.entities.Person
import com.mineza.lib.db.entities.PersonParentJoin
import com.mineza.lib.db.entities.PersonParentJoinWithMinorPerson
import java.sql.PreparedStatement

class PersonParentJoinDao_JdbcImpl(private val _db: Database): PersonParentJoinDao() {

    /**
     * This adapter is built once per DAO and reused by upsert. The SQL text depends on the
     * adapter's dbType, so one entity binding serves both dialects.
     */
    private val _insertAdapterPersonParentJoin_upsert: InsertAdapter<PersonParentJoin> = object: 
            InsertAdapter<PersonParentJoin>(_db) {
        override fun getInsertSql(returnsId: Boolean): String {
            // dbType 1 uses the SQLite dialect, 2 the PostgreSQL dialect
            val onConflictSql = when(dbType) {
                // On a ppjUid conflict, SQLite's OR REPLACE removes the old row and inserts the
                // new one, so every column takes the new values.
                1 -> "INSERT OR REPLACE INTO PersonParentJoin (ppjUid, ppjPcsn, ppjLcsn, ppjLcb, ppjLct, ppjParentPersonUid, ppjMinorPersonUid, ppjRelationship, ppjEmail, ppjPhone, ppjInactive, ppjStatus, ppjApprovalTiemstamp, ppjApprovalIpAddr) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                // A null uid makes COALESCE draw the next value from PersonParentJoin_ppjUid_seq,
                // and on a clash every column except ppjUid is overwritten from the excluded row.
                // RETURNING is added only in this branch, when the caller asks for the id; for
                // example, a new row gets uid 57 back from the sequence.
                2 -> "INSERT INTO PersonParentJoin (ppjUid, ppjPcsn, ppjLcsn, ppjLcb, ppjLct, ppjParentPersonUid, ppjMinorPersonUid, ppjRelationship, ppjEmail, ppjPhone, ppjInactive, ppjStatus, ppjApprovalTiemstamp, ppjApprovalIpAddr) VALUES(COALESCE(?,nextval('PersonParentJoin_ppjUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ON CONFLICT (ppjUid) DO UPDATE SET ppjPcsn = excluded.ppjPcsn,ppjLcsn = excluded.ppjLcsn,ppjLcb = excluded.ppjLcb,ppjLct = excluded.ppjLct,ppjParentPersonUid = excluded.ppjParentPersonUid,ppjMinorPersonUid = excluded.ppjMinorPersonUid,ppjRelationship = excluded.ppjRelationship,ppjEmail = excluded.ppjEmail,ppjPhone = excluded.ppjPhone,ppjInactive = excluded.ppjInactive,ppjStatus = excluded.ppjStatus,ppjApprovalTiemstamp = excluded.ppjApprovalTiemstamp,ppjApprovalIpAddr = excluded.ppjApprovalIpAddr" +
                    (if(returnsId) " RETURNING ppjUid" else "")
                else -> throw IllegalArgumentException("Unsupported db type")
            }
            
            return onConflictSql
        }

        // Parameter indexes must follow the column order in getInsertSql exactly: 1 is ppjUid, through
        // 14 for ppjApprovalIpAddr.
        override fun bind(stmt: PreparedStatement, entity: PersonParentJoin) {
            
            // A ppjUid of 0 marks an entity not yet saved. Binding SQL NULL instead of 0 lets the
            // PostgreSQL COALESCE generate a uid. Any other value, such as 42, is written as given
            // and may replace row 42.
            if(entity.ppjUid == 0L) {
                stmt.setObject(1, null)
            }else {
                stmt.setLong(1, entity.ppjUid)
            }
            stmt.setLong(2, entity.ppjPcsn)
            stmt.setLong(3, entity.ppjLcsn)
            
            stmt.setInt(4, entity.ppjLcb)
            
            stmt.setLong(5, entity.ppjLct)
            stmt.setLong(6, entity.ppjParentPersonUid)
            stmt.setLong(7, entity.ppjMinorPersonUid)
            
            stmt.setInt(8, entity.ppjRelationship)
            
            stmt.setString(9, entity.ppjEmail)
            stmt.setString(10, entity.ppjPhone)
            stmt.setBoolean(11, entity.ppjInactive)
            
            stmt.setInt(12, entity.ppjStatus)
            
            stmt.setLong(13, entity.ppjApprovalTiemstamp)
            
            stmt.setString(14, entity.ppjApprovalIpAddr)
            
        }
    }

    /**
     * Returns the uid that insertAndReturnIdAsync yields for the row. For an entity with ppjUid 0
     * on PostgreSQL, that is the sequence value rather than 0.
     */
    override suspend fun upsert(parentJoin: PersonParentJoin): Long =
            _insertAdapterPersonParentJoin_upsert.insertAndReturnIdAsync(parentJoin)

    override suspend fun update(parentJoin: PersonParentJoin) {
        // Rewrites every column of the row whose ppjUid matches. A uid with no row changes
        // nothing, and unlike upsert this never creates a row.
        DatabaseHelper.executeUpdateAsyncKmp(_db, """
            UPDATE PersonParentJoin SET ppjPcsn = ?, ppjLcsn = ?, ppjLcb = ?, ppjLct = ?, ppjParentPersonUid = ?, ppjMinorPersonUid = ?, ppjRelationship = ?, ppjEmail = ?, ppjPhone = ?, ppjInactive = ?, ppjStatus = ?, ppjApprovalTiemstamp = ?, ppjApprovalIpAddr = ? WHERE ppjUid = ?
        """.trimIndent()) { 
            _stmt ->
            _stmt.setLong(1, parentJoin.ppjPcsn)
            _stmt.setLong(2, parentJoin.ppjLcsn)
            _stmt.setInt(3, parentJoin.ppjLcb)
            _stmt.setLong(4, parentJoin.ppjLct)
            _stmt.setLong(5, parentJoin.ppjParentPersonUid)
            _stmt.setLong(6, parentJoin.ppjMinorPersonUid)
            _stmt.setInt(7, parentJoin.ppjRelationship)
            _stmt.setString(8, parentJoin.ppjEmail)
            _stmt.setString(9, parentJoin.ppjPhone)
            _stmt.setBoolean(10, parentJoin.ppjInactive)
            _stmt.setInt(11, parentJoin.ppjStatus)
            _stmt.setLong(12, parentJoin.ppjApprovalTiemstamp)
            _stmt.setString(13, parentJoin.ppjApprovalIpAddr)
            // The uid is bound last because it fills the WHERE placeholder that follows the
            // thirteen SET values.
            _stmt.setLong(14, parentJoin.ppjUid)
        }
    }

    /**
     * Returns null when no join row has this uid. Otherwise it returns the join fields together
     * with the minor's Person, or a null person when none is linked.
     */
    override suspend fun findByUidWithMinorAsync(uid: Long): PersonParentJoinWithMinorPerson? =
        DatabaseHelper.executeQueryAsyncKmp(_db, RawQuery("""
        SELECT PersonParentJoin.*, Person.*
          FROM PersonParentJoin
     LEFT JOIN Person ON Person.personUid = PersonParentJoin.ppjMinorPersonUid    
         WHERE PersonParentJoin.ppjUid = ?
    """, readOnly = true)) { _stmt ->
            _stmt.setLong(1, uid)
            _stmt.executeQuery().use { _resultSet ->
            with(_resultSet) {
            // Only the first row is read, and any further rows for the same uid are ignored.
            if (next()) {
            val _result = PersonParentJoinWithMinorPerson()
            // Columns are fetched by name, so the order of these assignments need not follow the
            // SELECT list. JDBC getLong and getInt give 0, and getBoolean gives false, for SQL
            // NULL.
            _result.ppjUid = getLong("ppjUid")
            _result.ppjPcsn = getLong("ppjPcsn")
            _result.ppjLcsn = getLong("ppjLcsn")
            _result.ppjLcb = getInt("ppjLcb")
            _result.ppjLct = getLong("ppjLct")
            _result.ppjParentPersonUid = getLong("ppjParentPersonUid")
            _result.ppjMinorPersonUid = getLong("ppjMinorPersonUid")
            _result.ppjRelationship = getInt("ppjRelationship")
            _result.ppjEmail = getString("ppjEmail")
            _result.ppjPhone = getString("ppjPhone")
            _result.ppjInactive = getBoolean("ppjInactive")
            _result.ppjStatus = getInt("ppjStatus")
            _result.ppjApprovalTiemstamp = getLong("ppjApprovalTiemstamp")
            _result.ppjApprovalIpAddr = getString("ppjApprovalIpAddr")
            // LEFT JOIN: no matching person leaves personUid at 0
            _result.minorPerson = if(getLong("personUid") == 0L) {
                null
            }else {
                // The Person is filled from the same joined row as the join fields, using the
                // Person.* columns of the SELECT, each read by its name.
                Person().also {
                    it.personUid = getLong("personUid")
                    it.firstNames = getString("firstNames")
                    it.lastName = getString("lastName")
                    it.emailAddr = getString("emailAddr")
                    it.phoneNum = getString("phoneNum")
                    it.gender = getInt("gender")
                    it.administrativeSex = getInt("administrativeSex")
                    it.personBirthDate = getLong("personBirthDate")
                    it.fatherName = getString("fatherName")
                    it.fatherNumber = getString("fatherNumber")
                    it.motherName = getString("motherName")
                    it.motherNum = getString("motherNum")
                    it.personNotes = getString("personNotes")
                    it.personActive = getBoolean("personActive")
                    it.personGroupUid = getLong("personGroupUid")
                    it.personAddress = getString("personAddress")
                    it.personOrgId = getString("personOrgId")
                    it.personCountry = getString("personCountry")
                    it.personType = getInt("personType")
                    it.username = getString("username")
                    it.isPregnant = getBoolean("isPregnant")
                    it.personAutoMergeId = getString("personAutoMergeId")
                    it.personBirthdateOverrideFlags = getInt("personBirthdateOverrideFlags")
                    it.useBornPrefixInFamilyName = getBoolean("useBornPrefixInFamilyName")
                }
            }

            _result
            }else {
                // When no row matches ppjUid, the caller gets null rather than an exception.
                null
            }
            }
            }
        }


    /**
     * Lists every join row for the minor as plain entities, without the Person. With no ORDER BY,
     * rows come in whatever order the database returns, and no match yields an empty list.
     */
    override suspend fun findByMinorPersonUid(minorPersonUid: Long): List<PersonParentJoin> =
        DatabaseHelper.executeQueryAsyncKmp(_db, RawQuery("""
        SELECT PersonParentJoin.*
          FROM PersonParentJoin
         WHERE ppjMinorPersonUid = ? 
    """, readOnly = true)) { _stmt ->
            _stmt.setLong(1, minorPersonUid)
            _stmt.executeQuery().use { _resultSet ->
            val _result = mutableListOf<PersonParentJoin>()
            with(_resultSet) {
            // Each row becomes a new PersonParentJoin appended to _result, so the list size equals
            // the number of matching rows.
            while (next()) {
                _result.add(PersonParentJoin().also {
                    it.ppjUid = getLong("ppjUid")
                    it.ppjPcsn = getLong("ppjPcsn")
                    it.ppjLcsn = getLong("ppjLcsn")
                    it.ppjLcb = getInt("ppjLcb")
                    it.ppjLct = getLong("ppjLct")
                    it.ppjParentPersonUid = getLong("ppjParentPersonUid")
                    it.ppjMinorPersonUid = getLong("ppjMinorPersonUid")
                    it.ppjRelationship = getInt("ppjRelationship")
                    it.ppjEmail = getString("ppjEmail")
                    it.ppjPhone = getString("ppjPhone")
                    it.ppjInactive = getBoolean("ppjInactive")
                    it.ppjStatus = getInt("ppjStatus")
                    it.ppjApprovalTiemstamp = getLong("ppjApprovalTiemstamp")
                    it.ppjApprovalIpAddr = getString("ppjApprovalIpAddr")
                })
            }
            }
            _result
            }
        }


    /**
     * Returns true only if at least one row for this minor has ppjInactive false and ppjStatus
     * equal to 1. Casting ppjInactive to INTEGER lets the test against 0 run on a boolean column
     * as well as an integer one. For example, two rows, one inactive with status 1 and one active
     * with status 0, give false.
     */
    override suspend fun isMinorApproved(minorPersonUid: Long): Boolean =
        DatabaseHelper.executeQueryAsyncKmp(_db, RawQuery("""
        SELECT EXISTS(
               SELECT ppjUid
                 FROM PersonParentJoin
                WHERE ppjMinorPersonUid = ?
                  AND CAST(ppjInactive AS INTEGER) = 0
                  AND ppjStatus = 1)
    """, readOnly = true)) { _stmt ->
            _stmt.setLong(1, minorPersonUid)
            // EXISTS yields one row holding 0 or 1, and the next() check returns false should the
            // result come back empty.
            _stmt.executeQuery().use { _resultSet ->
            _resultSet.next() && _resultSet.getBoolean(1)
            }
        }

}
