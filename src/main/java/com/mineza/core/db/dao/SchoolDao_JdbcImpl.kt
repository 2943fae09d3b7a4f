/*
 * Inserts School rows over JDBC through one InsertAdapter. getInsertSql picks an INSERT statement
 * by dbType, and bind copies the entity's 21 fields into its placeholders. insert and insertAsync
 * hand the entity to that adapter and return its result.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.db.Database
import com.mineza.model.db.entities.School
import java.sql.PreparedStatement

class SchoolDao_JdbcImpl(private val _db: Database) : SchoolDao() {

    /**
     * Column order in both SQL strings must match parameter indexes 1 to 21 in bind.
     */
    private val _insertAdapterSchool_: InsertAdapter<School> = object
            : InsertAdapter<School>(_db) {
        // Type 2 is PostgreSQL, where a null uid is filled from the sequence
        override fun getInsertSql(returnsId: Boolean): String {
            // Only dbType values 1 and 2 are handled; any other value throws
            // IllegalArgumentException.
            return when(dbType()) {
                // For type 1 the SQL is the same whether or not returnsId is set; no RETURNING
                // clause is added.
                1 -> "INSERT INTO School (schoolUid, schoolName, schoolDesc, schoolAddress, schoolActive, schoolPhoneNumber, schoolGender, schoolHolidayCalendarUid, schoolFeatures, schoolLocationLong, schoolLocationLatt, schoolEmailAddress, schoolTeachersPersonGroupUid, schoolStudentsPersonGroupUid, schoolPendingStudentsPersonGroupUid, schoolCode, schoolMasterChangeSeqNum, schoolLocalChangeSeqNum, schoolLastChangedBy, schoolLct, schoolTimeZone) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                // COALESCE uses the bound uid when it is not null. For example, uid 42 inserts 42,
                // while a null from bind takes nextval('School_schoolUid_seq'). RETURNING
                // schoolUid is appended only when returnsId is true.
                2 -> "INSERT INTO School (schoolUid, schoolName, schoolDesc, schoolAddress, schoolActive, schoolPhoneNumber, schoolGender, schoolHolidayCalendarUid, schoolFeatures, schoolLocationLong, schoolLocationLatt, schoolEmailAddress, schoolTeachersPersonGroupUid, schoolStudentsPersonGroupUid, schoolPendingStudentsPersonGroupUid, schoolCode, schoolMasterChangeSeqNum, schoolLocalChangeSeqNum, schoolLastChangedBy, schoolLct, schoolTimeZone) VALUES(COALESCE(?,nextval('School_schoolUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" +
                        (if(returnsId) " RETURNING schoolUid" else "")
                else -> throw IllegalArgumentException("Unsupported db type")
            }
        }

        override fun bind(_stmt: PreparedStatement, _entity: School) {
            // A uid of 0 is bound as SQL null, so on type 2 the sequence supplies the key; on type
            // 1 the column simply receives null.
            if(_entity.schoolUid == 0L) {
                _stmt.setObject(1, null)
            }else {
                _stmt.setLong(1, _entity.schoolUid)
            }
            _stmt.setString(2, _entity.schoolName)
            _stmt.setString(3, _entity.schoolDesc)
            _stmt.setString(4, _entity.schoolAddress)
            // Primitive setters are used for every non-String field, so these values are never
            // bound as null; String fields pass through as they are.
            _stmt.setBoolean(5, _entity.schoolActive)
            _stmt.setString(6, _entity.schoolPhoneNumber)
            _stmt.setInt(7, _entity.schoolGender)
            _stmt.setLong(8, _entity.schoolHolidayCalendarUid)
            _stmt.setLong(9, _entity.schoolFeatures)
            _stmt.setDouble(10, _entity.schoolLocationLong)
            _stmt.setDouble(11, _entity.schoolLocationLatt)
            _stmt.setString(12, _entity.schoolEmailAddress)
            _stmt.setLong(13, _entity.schoolTeachersPersonGroupUid)
            _stmt.setLong(14, _entity.schoolStudentsPersonGroupUid)
            _stmt.setLong(15, _entity.schoolPendingStudentsPersonGroupUid)
            _stmt.setString(16, _entity.schoolCode)
            _stmt.setLong(17, _entity.schoolMasterChangeSeqNum)
            _stmt.setLong(18, _entity.schoolLocalChangeSeqNum)
            _stmt.setInt(19, _entity.schoolLastChangedBy)
            _stmt.setLong(20, _entity.schoolLct)
            _stmt.setString(21, _entity.schoolTimeZone)
        }

    }


    override suspend fun insertAsync(entity: School): Long {
        return _insertAdapterSchool_.insertAsync(entity)
    }

    override fun insert(entity: School): Long {
        return _insertAdapterSchool_.insert(entity)
    }

}
