/*
 * Implements PersonDao over JDBC for two SQL dialects, selected by dbType. Dialect 1 uses INSERT
 * OR REPLACE with no sequences, and dialect 2 uses nextval sequences, ON CONFLICT and RETURNING.
 * Inserts go through private InsertAdapter objects, each pairing a dialect-specific INSERT string
 * with a bind method that fills its placeholders in column order. Reads and updates build a
 * RawQuery, run it through DatabaseHelper.query or prepareAndUseStatementAsync, and turn rows into
 * model objects with mapRows. Observable reads wrap the same kind of query in LiveDataQuery
 * together with table names. The paged person list runs one filtered query twice, once with
 * LIMIT/OFFSET for rows and once wrapped in COUNT(*) for the total.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.door.ext.prepareAndUseStatementAsync
import com.mineza.core.domain.auth.AccessTokenEntity
import com.mineza.model.db.composite.PersonName
import com.mineza.model.db.composite.PersonWithPermission
import com.mineza.model.db.composite.PersonWithPicture
import com.mineza.model.db.entity.PersonAuthEntity
import com.mineza.model.db.entity.PersonDetail
import com.mineza.model.db.entity.PersonEntity
import com.mineza.model.db.entity.PersonGroupEntity
import com.mineza.lib.db.entities.PersonGroupMemberEntity
import com.mineza.model.db.entity.PersonWithParents
import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.db.Database
import com.mineza.door.flow.LiveDataQuery
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.paging.PagingSourceBase
import com.mineza.door.ext.mapRows
import java.sql.PreparedStatement
import kotlinx.coroutines.flow.Flow

/**
 * Every query and adapter in this class uses the database passed in here, and each adapter below
 * is created once per DAO instance from it.
 */
class PersonDao_JdbcImpl(val database: Database): PersonDao() {

    /**
     * Plain Person insert, shared by insertAsync and the blocking insert. Unlike the upsert
     * adapter further down, neither dialect's statement has a conflict clause.
     */
    private val _insertAdapterPerson_: InsertAdapter<PersonEntity> = object: InsertAdapter<PersonEntity>(database){
        // Only dbType 1 and 2 have SQL; any other value throws IllegalArgumentException.
        override fun getInsertSql(returnsId: Boolean): String = when(dbType){
            // Dialect 1 ignores returnsId because its statement has no RETURNING clause, and
            // personUid is written as bound, including NULL when the entity's uid is 0.
            1 -> "INSERT INTO Person (personUid, username, firstNames, lastName, emailAddr, phoneNum, gender, active, admin, personNotes, fatherName, fatherNumber, motherName, motherNum, dateOfBirth, personAddress, personOrgId, personGroupUid, personMasterChangeSeqNum, personLocalChangeSeqNum, personLastChangedBy, personLct, personCountry, personType) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
            // COALESCE keeps a caller-supplied uid and falls back to the sequence only for NULL.
            // For example, personUid 42 binds 42 and the sequence is untouched, while personUid 0
            // binds NULL and the row gets nextval('Person_personUid_seq'). RETURNING personUid is
            // appended only when returnsId is true.
            2 -> "INSERT INTO Person (personUid, username, firstNames, lastName, emailAddr, phoneNum, gender, active, admin, personNotes, fatherName, fatherNumber, motherName, motherNum, dateOfBirth, personAddress, personOrgId, personGroupUid, personMasterChangeSeqNum, personLocalChangeSeqNum, personLastChangedBy, personLct, personCountry, personType) VALUES(COALESCE(?,nextval('Person_personUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"  + if(returnsId) " RETURNING personUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        // Parameter indexes follow the column order in getInsertSql exactly, 24 columns in all.
        // Reordering one side without the other writes values into the wrong columns.
        override fun bind(stmt: PreparedStatement, entity: PersonEntity){
            // A uid of 0 marks a new row, so parameter 1 is bound as SQL NULL. In dialect 2 that
            // NULL is what lets COALESCE draw the sequence value.
            if(entity.personUid == 0L) {
                stmt.setObject(1, null)
            }else {
                stmt.setLong(1, entity.personUid)
            }
            stmt.setString(2, entity.username)
            stmt.setString(3, entity.firstNames)
            stmt.setString(4, entity.lastName)
            stmt.setString(5, entity.emailAddr)
            stmt.setString(6, entity.phoneNum)
            stmt.setInt(7, entity.gender)
            stmt.setBoolean(8, entity.active)
            stmt.setBoolean(9, entity.admin)
            stmt.setString(10, entity.personNotes)
            stmt.setString(11, entity.fatherName)
            stmt.setString(12, entity.fatherNumber)
            stmt.setString(13, entity.motherName)
            stmt.setString(14, entity.motherNum)
            // dateOfBirth is bound as a raw long with no conversion, the same as the
            // change-sequence and personLct values below it.
            stmt.setLong(15, entity.dateOfBirth)
            stmt.setString(16, entity.personAddress)
            stmt.setString(17, entity.personOrgId)
            stmt.setLong(18, entity.personGroupUid)
            stmt.setLong(19, entity.personMasterChangeSeqNum)
            stmt.setLong(20, entity.personLocalChangeSeqNum)
            stmt.setInt(21, entity.personLastChangedBy)
            stmt.setLong(22, entity.personLct)
            stmt.setString(23, entity.personCountry)
            stmt.setInt(24, entity.personType)
        }
    }

    /**
     * Person upsert, used only by upsertAsync. In dialect 1, INSERT OR REPLACE replaces the
     * conflicting row. In dialect 2, ON CONFLICT (personUid) updates the existing row in place and
     * keeps its personUid.
     */
    private val _insertAdapterPerson_upsert: InsertAdapter<PersonEntity> = object: InsertAdapter<PersonEntity>(database){
        override fun getInsertSql(returnsId: Boolean): String = when(dbType){
            // Same column list and placeholder order as the plain adapter, so the shared bind
            // layout below applies to both statements.
            1 -> "INSERT OR REPLACE INTO Person (personUid, username, firstNames, lastName, emailAddr, phoneNum, gender, active, admin, personNotes, fatherName, fatherNumber, motherName, motherNum, dateOfBirth, personAddress, personOrgId, personGroupUid, personMasterChangeSeqNum, personLocalChangeSeqNum, personLastChangedBy, personLct, personCountry, personType) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
            // The SET list copies every column except personUid from excluded. A new Person column
            // has to go into the column list, the placeholders, this SET list and
            // bind, or upserts will silently keep the stale value.
            2 -> "INSERT INTO Person (personUid, username, firstNames, lastName, emailAddr, phoneNum, gender, active, admin, personNotes, fatherName, fatherNumber, motherName, motherNum, dateOfBirth, personAddress, personOrgId, personGroupUid, personMasterChangeSeqNum, personLocalChangeSeqNum, personLastChangedBy, personLct, personCountry, personType) VALUES(COALESCE(?,nextval('Person_personUid_seq')), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ON CONFLICT (personUid) DO UPDATE SET username = excluded.username,firstNames = excluded.firstNames,lastName = excluded.lastName,emailAddr = excluded.emailAddr,phoneNum = excluded.phoneNum,gender = excluded.gender,active = excluded.active,admin = excluded.admin,personNotes = excluded.personNotes,fatherName = excluded.fatherName,fatherNumber = excluded.fatherNumber,motherName = excluded.motherName,motherNum = excluded.motherNum,dateOfBirth = excluded.dateOfBirth,personAddress = excluded.personAddress,personOrgId = excluded.personOrgId,personGroupUid = excluded.personGroupUid,personMasterChangeSeqNum = excluded.personMasterChangeSeqNum,personLocalChangeSeqNum = excluded.personLocalChangeSeqNum,personLastChangedBy = excluded.personLastChangedBy,personLct = excluded.personLct,personCountry = excluded.personCountry,personType = excluded.personType" + if(returnsId) " RETURNING personUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        // Identical to the plain adapter's bind. A personUid of 0 becomes NULL and then a fresh
        // sequence value in dialect 2, so an upsert with uid 0 inserts a new row instead of
        // updating one.
        override fun bind(stmt: PreparedStatement, entity: PersonEntity){
            if(entity.personUid == 0L) {
                stmt.setObject(1, null)
            }else {
                stmt.setLong(1, entity.personUid)
            }
            stmt.setString(2, entity.username)
            stmt.setString(3, entity.firstNames)
            stmt.setString(4, entity.lastName)
            stmt.setString(5, entity.emailAddr)
            stmt.setString(6, entity.phoneNum)
            stmt.setInt(7, entity.gender)
            stmt.setBoolean(8, entity.active)
            stmt.setBoolean(9, entity.admin)
            stmt.setString(10, entity.personNotes)
            stmt.setString(11, entity.fatherName)
            stmt.setString(12, entity.fatherNumber)
            stmt.setString(13, entity.motherName)
            stmt.setString(14, entity.motherNum)
            stmt.setLong(15, entity.dateOfBirth)
            stmt.setString(16, entity.personAddress)
            stmt.setString(17, entity.personOrgId)
            stmt.setLong(18, entity.personGroupUid)
            stmt.setLong(19, entity.personMasterChangeSeqNum)
            stmt.setLong(20, entity.personLocalChangeSeqNum)
            stmt.setInt(21, entity.personLastChangedBy)
            stmt.setLong(22, entity.personLct)
            stmt.setString(23, entity.personCountry)
            stmt.setInt(24, entity.personType)
        }
    }

    /**
     * AccessToken insert. The token column is bound as given, with no uid-0 handling, and in
     * dialect 2 the RETURNING clause names token.
     */
    private val _insertAdapterAccessToken_: InsertAdapter<AccessTokenEntity> = object: InsertAdapter<AccessTokenEntity>(database){
        override fun getInsertSql(returnsId: Boolean): String = when(dbType){
            1 -> "INSERT INTO AccessToken (token, accessTokenPersonUid, expires) VALUES(?, ?, ?)"
            2 -> "INSERT INTO AccessToken (token, accessTokenPersonUid, expires) VALUES(?, ?, ?)" + if(returnsId) " RETURNING token" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        // Three parameters in the column order token, accessTokenPersonUid, expires, all taken
        // from the entity unchanged.
        override fun bind(stmt: PreparedStatement, entity: AccessTokenEntity){
            stmt.setString(1, entity.token)
            stmt.setLong(2, entity.accessTokenPersonUid)
            stmt.setLong(3, entity.expires)
        }
    }

    /**
     * PersonAuth insert. A personAuthUid of 0 is bound as NULL, which dialect 2 replaces with
     * PersonAuth_personAuthUid_seq.
     */
    private val _insertAdapterPersonAuth_: InsertAdapter<PersonAuthEntity> = object: InsertAdapter<PersonAuthEntity>(database){
        override fun getInsertSql(returnsId: Boolean): String = when(dbType){
            1 -> "INSERT INTO PersonAuth (personAuthUid, passwordHash, personAuthStatus) VALUES(?, ?, ?)"
            2 -> "INSERT INTO PersonAuth (personAuthUid, passwordHash, personAuthStatus) VALUES(COALESCE(?,nextval('PersonAuth_personAuthUid_seq')), ?, ?)" + if(returnsId) " RETURNING personAuthUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        // passwordHash is written exactly as held on the entity; nothing is hashed or checked
        // here.
        override fun bind(stmt: PreparedStatement, entity: PersonAuthEntity){
            if(entity.personAuthUid == 0L) {
                stmt.setObject(1, null)
            }else {
                stmt.setLong(1, entity.personAuthUid)
            }
            stmt.setString(2, entity.passwordHash)
            stmt.setInt(3, entity.personAuthStatus)
        }
    }

    /**
     * PersonGroup insert. A groupUid of 0 is bound as NULL and generated from
     * PersonGroup_groupUid_seq in dialect 2, following the same pattern as Person.
     */
    private val _insertAdapterPersonGroup_: InsertAdapter<PersonGroupEntity> = object: InsertAdapter<PersonGroupEntity>(database){
        override fun getInsertSql(returnsId: Boolean): String = when(dbType){
            1 -> "INSERT INTO PersonGroup (groupUid, groupMasterCsn, groupLocalCsn, groupLastChangedBy, groupLct, groupName, groupActive, personGroupFlag) VALUES(?, ?, ?, ?, ?, ?, ?, ?)"
            2 -> "INSERT INTO PersonGroup (groupUid, groupMasterCsn, groupLocalCsn, groupLastChangedBy, groupLct, groupName, groupActive, personGroupFlag) VALUES(COALESCE(?,nextval('PersonGroup_groupUid_seq')), ?, ?, ?, ?, ?, ?, ?)" + if(returnsId) " RETURNING groupUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        // Parameter order must match the eight-column list in getInsertSql: uid, the two
        // change-sequence numbers, last changer, groupLct, name, active flag, then
        // personGroupFlag.
        override fun bind(stmt: PreparedStatement, entity: PersonGroupEntity){
            if(entity.groupUid == 0L) {
                stmt.setObject(1, null)
            }else {
                stmt.setLong(1, entity.groupUid)
            }
            stmt.setLong(2, entity.groupMasterCsn)
            stmt.setLong(3, entity.groupLocalCsn)
            stmt.setInt(4, entity.groupLastChangedBy)
            stmt.setLong(5, entity.groupLct)
            stmt.setString(6, entity.groupName)
            stmt.setBoolean(7, entity.groupActive)
            stmt.setInt(8, entity.personGroupFlag)
        }
    }

    /**
     * PersonGroupMember insert, linking a person uid to a group uid. A groupMemberUid of 0 is
     * bound as NULL and drawn from its own sequence in dialect 2.
     */
    private val _insertAdapterPersonGroupMember_: InsertAdapter<PersonGroupMemberEntity> = object: InsertAdapter<PersonGroupMemberEntity>(database){
        override fun getInsertSql(returnsId: Boolean): String = when(dbType){
            1 -> "INSERT INTO PersonGroupMember (groupMemberUid, groupMemberActive, groupMemberPersonUid, groupMemberGroupUid, groupMemberMasterCsn, groupMemberLocalCsn, groupMemberLastChangedBy, groupMemberLct) VALUES(?, ?, ?, ?, ?, ?, ?, ?)"
            2 -> "INSERT INTO PersonGroupMember (groupMemberUid, groupMemberActive, groupMemberPersonUid, groupMemberGroupUid, groupMemberMasterCsn, groupMemberLocalCsn, groupMemberLastChangedBy, groupMemberLct) VALUES(COALESCE(?,nextval('PersonGroupMember_groupMemberUid_seq')), ?, ?, ?, ?, ?, ?, ?)" + if(returnsId) " RETURNING groupMemberUid" else ""
            else -> throw IllegalArgumentException("Unsupported db type")
        }

        // The person and group uids are bound as given; no check is made here that either row
        // exists.
        override fun bind(stmt: PreparedStatement, entity: PersonGroupMemberEntity){
            if(entity.groupMemberUid == 0L) {
                stmt.setObject(1, null)
            }else {
                stmt.setLong(1, entity.groupMemberUid)
            }
            stmt.setBoolean(2, entity.groupMemberActive)
            stmt.setLong(3, entity.groupMemberPersonUid)
            stmt.setLong(4, entity.groupMemberGroupUid)
            stmt.setLong(5, entity.groupMemberMasterCsn)
            stmt.setLong(6, entity.groupMemberLocalCsn)
            stmt.setInt(7, entity.groupMemberLastChangedBy)
            stmt.setLong(8, entity.groupMemberLct)
        }
    }

    /**
     * Returns whatever insertAsyncAndGiveId reports for the plain Person adapter. With personUid 0
     * in dialect 2, the stored uid is the sequence value chosen by COALESCE.
     */
    override suspend fun insertAsync(entity: PersonEntity): Long {
        return _insertAdapterPerson_.insertAsyncAndGiveId(entity)
    }

    /**
     * Overwrites every Person column except personUid on the row whose personUid matches the
     * entity. It never inserts, so a uid with no row leaves the table unchanged and returns 0.
     */
    override suspend fun updateAsync(entity: PersonEntity): Int {
        var _result = 0
        val _sql = "UPDATE Person SET username = ?, firstNames = ?, lastName = ?, emailAddr = ?, phoneNum = ?, gender = ?, active = ?, admin = ?, personNotes = ?, fatherName = ?, fatherNumber = ?, motherName = ?, motherNum = ?, dateOfBirth = ?, personAddress = ?, personOrgId = ?, personGroupUid = ?, personMasterChangeSeqNum = ?, personLocalChangeSeqNum = ?, personLastChangedBy = ?, personLct = ?, personCountry = ?, personType = ? WHERE personUid = ?"
        database.prepareAndUseStatementAsync(RawQuery(_sql)) { _stmt ->
            _stmt.setString(1, entity.username)
            _stmt.setString(2, entity.firstNames)
            _stmt.setString(3, entity.lastName)
            _stmt.setString(4, entity.emailAddr)
            _stmt.setString(5, entity.phoneNum)
            _stmt.setInt(6, entity.gender)
            _stmt.setBoolean(7, entity.active)
            _stmt.setBoolean(8, entity.admin)
            _stmt.setString(9, entity.personNotes)
            _stmt.setString(10, entity.fatherName)
            _stmt.setString(11, entity.fatherNumber)
            _stmt.setString(12, entity.motherName)
            _stmt.setString(13, entity.motherNum)
            _stmt.setLong(14, entity.dateOfBirth)
            _stmt.setString(15, entity.personAddress)
            _stmt.setString(16, entity.personOrgId)
            _stmt.setLong(17, entity.personGroupUid)
            _stmt.setLong(18, entity.personMasterChangeSeqNum)
            _stmt.setLong(19, entity.personLocalChangeSeqNum)
            _stmt.setInt(20, entity.personLastChangedBy)
            _stmt.setLong(21, entity.personLct)
            _stmt.setString(22, entity.personCountry)
            _stmt.setInt(23, entity.personType)
            // personUid goes last because it fills the WHERE placeholder at the end of the
            // statement.
            _stmt.setLong(24, entity.personUid)
            // executeUpdate gives the affected row count, added to _result inside the lambda and
            // returned after the statement is released.
            _result += _stmt.executeUpdate()
        }

        return _result
    }


    /**
     * Counts Person rows whose username equals the argument exactly, so 0 means the name is
     * unused. Whether case matters depends on the database's comparison rules, since no
     * lower-casing is done.
     */
    override suspend fun countByUsername(username: String): Int =
    DatabaseHelper.query(database, RawQuery("SELECT COUNT(*) FROM Person where Person.username = ?", readOnly = true)) { _stmt ->
                _stmt.setString(1, username)

                // COUNT(*) always yields one row, even when nothing matches, so the result is
                // normally that count; the else 0 only covers an empty result set.
                _stmt.executeQuery().use { if(it.next()) it.getInt(1) else 0 }
    }


    /**
     * Selects every Person column plus three always-NULL columns, newPassword, currentPassword and
     * confirmedPassword, so the row can be mapped straight into PersonDetail.
     */
    override suspend fun findByUid(uid: Long): PersonDetail? =
    DatabaseHelper.query(database, RawQuery("SELECT Person.*, null as newPassword, null as currentPassword,null as confirmedPassword FROM PERSON WHERE Person.personUid = ?", readOnly = true)) { _stmt ->
                _stmt.setLong(1, uid)

                _stmt.executeQuery().use {
                    // mapRows maps all rows and firstOrNull keeps the first. An unknown uid
                    // therefore gives null, not an exception.
                    it.mapRows(PersonDetail::class).firstOrNull()
                }
    }


    /**
     * LEFT JOIN keeps the person when no PersonPicture row has personPictureUid equal to its uid;
     * the picture columns are then NULL. This SQL is repeated verbatim in findLiveByUid, so edits
     * must be made in both places.
     */
    override suspend fun findPersonDetailByUid(uid: Long): PersonWithPicture? =
    DatabaseHelper.query(database, RawQuery("\n        SELECT Person.*, PersonPicture.*\n          FROM Person\n               LEFT JOIN PersonPicture\n                    ON PersonPicture.personPictureUid = Person.personUid\n         WHERE Person.personUid = ?           \n    ", readOnly = true)) { _stmt ->
                _stmt.setLong(1, uid)

                _stmt.executeQuery().use {
                    it.mapRows(PersonWithPicture::class).firstOrNull()
                }
    }


    /**
     * Observable form of findPersonDetailByUid. Person and PersonPicture are listed because they
     * are the two tables the query reads.
     */
    override fun findLiveByUid(uid: Long): Flow<PersonWithPicture?> =
    LiveDataQuery.create(
             database,
             arrayOf(
                    "Person",
                    "PersonPicture")
        ) {
            // The block passed to LiveDataQuery.create runs the query each time the flow needs a
            // value and emits null when the uid has no row.
            DatabaseHelper.query(database, RawQuery("\n        SELECT Person.*, PersonPicture.*\n          FROM Person\n               LEFT JOIN PersonPicture\n                    ON PersonPicture.personPictureUid = Person.personUid\n         WHERE Person.personUid = ?           \n    ", readOnly = true)) { _stmt ->
                _stmt.setLong(1, uid)

                _stmt.executeQuery().use { it.mapRows(PersonWithPicture::class).firstOrNull() }
            }
        }


    /**
     * Reads only the Person table, with no join, so PersonEntity carries no picture data.
     */
    override suspend fun findEntityByUid(uid: Long): PersonEntity? =
    DatabaseHelper.query(database, RawQuery("SELECT * FROM Person WHERE personUid = ?", readOnly = true)) { _stmt ->
                _stmt.setLong(1, uid)

                _stmt.executeQuery().use {
                    it.mapRows(PersonEntity::class).firstOrNull()
                }
    }

    /**
     * This is the blocking counterpart of insertAsync and uses the same adapter, so a personUid
     * of 0 is generated in the same way.
     */
    override fun insert(_entity: PersonEntity): Long = _insertAdapterPerson_.insertAndGiveId(_entity)



    /**
     * Paged list of visible persons. The same seventeen-parameter SQL appears in loadPage, and
     * count repeats it without LIMIT/OFFSET, so any change to filters or parameter order must be
     * made in both. The table array lists every table the query reads.
     */
    override fun findPersonsWithPermissionAsPagingSource( accountPersonUid: Long, excludeClazz: Long, excludeList: List<Long>, timestamp: Long, sortOrder: Int, searchText: String):
             PagingSource<Int, PersonWithPermission> = object : PagingSourceBase<PersonWithPermission>(database, arrayOf("SystemPermission", "ClazzEnrolment", "Person", "PersonPicture", "CoursePermission")) {
        // _limit and _offset come from PagingSourceBase and fill the final two placeholders, 16
        // and 17.
        override suspend fun loadPage(_limit: Int, _offset: Int): List<PersonWithPermission> {

            // A person is visible if the account holds a SystemPermission with bit 8192 set, or
            // reaches them through a CoursePermission with that bit in a shared course, or is that
            // person. Every permission branch starts with '? != 0', so an accountPersonUid of 0
            // disables them all and leaves only the 'personUid = 0' branch.
            return DatabaseHelper.query(this@PersonDao_JdbcImpl.database, RawQuery("SELECT * FROM (\n         WITH CanViewPersonUidsViaCoursePermission(personUid) AS\n              /* Select personUids that can be viewed based on CoursePermission given the active user \n                 for their enrolments \n              */\n              (SELECT DISTINCT ClazzEnrolment_ForClazzMember.clazzEnrolmentPersonUid AS personUid\n                 FROM ClazzEnrolment ClazzEnrolment_ForActiveUser\n                      JOIN CoursePermission \n                           ON CoursePermission.cpClazzUid = ClazzEnrolment_ForActiveUser.clazzEnrolmentClazzUid\n                          AND CoursePermission.cpToEnrolmentRole = ClazzEnrolment_ForActiveUser.clazzEnrolmentRole\n                          AND (CoursePermission.cpPermissionsFlag & 8192) > 0\n                      JOIN ClazzEnrolment ClazzEnrolment_ForClazzMember\n                           ON ClazzEnrolment_ForClazzMember.clazzEnrolmentClazzUid = CoursePermission.cpClazzUid\n                WHERE ? != 0\n                  AND ClazzEnrolment_ForActiveUser.clazzEnrolmentPersonUid = ?\n                  AND ClazzEnrolment_ForActiveUser.clazzEnrolmentActive\n              \n               UNION\n               /* Select personUids that can be viewed based on CoursePermission for the active user\n                  where the CoursePermission is granted directly to them\n                */   \n               SELECT DISTINCT ClazzEnrolment_ForClazzMember.clazzEnrolmentPersonUid AS personUid\n                 FROM CoursePermission\n                      JOIN ClazzEnrolment ClazzEnrolment_ForClazzMember\n                           ON ClazzEnrolment_ForClazzMember.clazzEnrolmentClazzUid = CoursePermission.cpClazzUid\n                WHERE ? != 0\n                  AND CoursePermission.cpToPersonUid = ?)\n               \n         SELECT Person.*, PersonPicture.*\n           FROM Person\n                LEFT JOIN PersonPicture\n                     ON PersonPicture.personPictureUid = Person.personUid\n          WHERE /* Begin permission check */ \n                (         \n                      (\n        EXISTS(SELECT 1\n                 FROM SystemPermission\n                WHERE ? != 0 \n                  AND SystemPermission.spToPersonUid = ?\n                  AND (SystemPermission.spPermissionsFlag &\n    \n                       8192\n                       \n        ) > 0\n                  AND NOT SystemPermission.spIsDeleted)\n    )\n                    OR (Person.personUid IN \n                               (SELECT CanViewPersonUidsViaCoursePermission.personUid\n                                  FROM CanViewPersonUidsViaCoursePermission))\n                    OR (Person.personUid = ?)\n                )\n                /* End permission check */\n           AND (? = 0 OR ? NOT IN\n                    (SELECT clazzEnrolmentClazzUid \n                       FROM ClazzEnrolment \n                      WHERE clazzEnrolmentPersonUid = Person.personUid \n                            AND ? BETWEEN ClazzEnrolment.clazzEnrolmentDateJoined \n                                AND ClazzEnrolment.clazzEnrolmentDateLeft\n                        AND ClazzEnrolment.clazzEnrolmentActive))\n           AND Person.personType = 0                  \n           AND (Person.personUid NOT IN (?))\n           AND (? = '%' \n               OR Person.firstNames || ' ' || Person.lastName LIKE ?)\n      GROUP BY Person.personUid, PersonPicture.personPictureUid\n      ORDER BY CASE(?)\n               WHEN 1 THEN Person.firstNames\n               WHEN 3 THEN Person.lastName\n               ELSE ''\n               END ASC,\n               CASE(?)\n               WHEN 2 THEN Person.firstNames\n               WHEN 4 THEN Person.lastName\n               ELSE ''\n               END DESC\n    ) AS _PagingData LIMIT ? OFFSET ?", hasListParams = true, readOnly = true)
            ) { _stmt ->
                _stmt.setLong(1, accountPersonUid)
                // Placeholders 1 to 7 all take accountPersonUid. They are, in order, the first
                // guard and enrolment match in the CTE, the second guard and cpToPersonUid, the
                // SystemPermission guard and spToPersonUid, and the self-match on
                // Person.personUid.
                _stmt.setLong(2, accountPersonUid)
                _stmt.setLong(3, accountPersonUid)
                _stmt.setLong(4, accountPersonUid)
                _stmt.setLong(5, accountPersonUid)
                _stmt.setLong(6, accountPersonUid)
                _stmt.setLong(7, accountPersonUid)
                // Placeholders 8 and 9 both take excludeClazz. With 0 the course filter is off;
                // otherwise a person is dropped when they have an active enrolment in that course
                // whose join and leave dates include timestamp.
                _stmt.setLong(8, excludeClazz)
                _stmt.setLong(9, excludeClazz)
                // timestamp is compared with BETWEEN, so enrolments that start or end exactly at
                // that instant count as covering it.
                _stmt.setLong(10, timestamp)
                // excludeList is passed as one BIGINT array for the single 'NOT IN (?)'
                // placeholder; hasListParams on the RawQuery marks this statement as carrying such
                // a list.
                _stmt.setArray(11, _stmt.connection.createArrayOf("BIGINT", excludeList.toTypedArray()))
                // Placeholders 12 and 13 both take searchText. Exactly '%' skips the name filter;
                // any other value is matched with LIKE against firstNames + ' ' + lastName, so
                // '%ann%' matches a person named Joanne Smith.
                _stmt.setString(12, searchText)
                _stmt.setString(13, searchText)
                // Placeholders 14 and 15 both take sortOrder. Value 1 sorts by firstNames
                // ascending, 2 by firstNames descending, 3 by lastName ascending and 4 by lastName
                // descending. Any other value makes both CASE expressions the empty string,
                // leaving row order unspecified.
                _stmt.setInt(14, sortOrder)
                _stmt.setInt(15, sortOrder)
                // LIMIT and OFFSET wrap the whole grouped, ordered query as the _PagingData
                // subquery, so paging is applied after filtering and sorting.
                _stmt.setInt(16, _limit)
                _stmt.setInt(17, _offset)

                // All rows of the page are mapped; an offset past the end gives an empty list.
                _stmt.executeQuery().use {
                    it.mapRows(PersonWithPermission::class)
                }
            }
        }

        // Counts the rows of the same filtered query so the paging source can report a total. Only
        // placeholders 1 to 15 exist here because there is no LIMIT/OFFSET.
        override suspend fun count(): Int {
            // The inner query must match loadPage's exactly, or the total will disagree with the
            // rows the pages return.
            return DatabaseHelper.query(this@PersonDao_JdbcImpl.database, RawQuery("SELECT COUNT(*) FROM (\n         WITH CanViewPersonUidsViaCoursePermission(personUid) AS\n              /* Select personUids that can be viewed based on CoursePermission given the active user \n                 for their enrolments \n              */\n              (SELECT DISTINCT ClazzEnrolment_ForClazzMember.clazzEnrolmentPersonUid AS personUid\n                 FROM ClazzEnrolment ClazzEnrolment_ForActiveUser\n                      JOIN CoursePermission \n                           ON CoursePermission.cpClazzUid = ClazzEnrolment_ForActiveUser.clazzEnrolmentClazzUid\n                          AND CoursePermission.cpToEnrolmentRole = ClazzEnrolment_ForActiveUser.clazzEnrolmentRole\n                          AND (CoursePermission.cpPermissionsFlag & 8192) > 0\n                      JOIN ClazzEnrolment ClazzEnrolment_ForClazzMember\n                           ON ClazzEnrolment_ForClazzMember.clazzEnrolmentClazzUid = CoursePermission.cpClazzUid\n                WHERE ? != 0\n                  AND ClazzEnrolment_ForActiveUser.clazzEnrolmentPersonUid = ?\n                  AND ClazzEnrolment_ForActiveUser.clazzEnrolmentActive\n              \n               UNION\n               /* Select personUids that can be viewed based on CoursePermission for the active user\n                  where the CoursePermission is granted directly to them\n                */   \n               SELECT DISTINCT ClazzEnrolment_ForClazzMember.clazzEnrolmentPersonUid AS personUid\n                 FROM CoursePermission\n                      JOIN ClazzEnrolment ClazzEnrolment_ForClazzMember\n                           ON ClazzEnrolment_ForClazzMember.clazzEnrolmentClazzUid = CoursePermission.cpClazzUid\n                WHERE ? != 0\n                  AND CoursePermission.cpToPersonUid = ?)\n               \n         SELECT Person.*, PersonPicture.*\n           FROM Person\n                LEFT JOIN PersonPicture\n                     ON PersonPicture.personPictureUid = Person.personUid\n          WHERE /* Begin permission check */ \n                (         \n                      (\n        EXISTS(SELECT 1\n                 FROM SystemPermission\n                WHERE ? != 0 \n                  AND SystemPermission.spToPersonUid = ?\n                  AND (SystemPermission.spPermissionsFlag &\n    \n                       8192\n                       \n        ) > 0\n                  AND NOT SystemPermission.spIsDeleted)\n    )\n                    OR (Person.personUid IN \n                               (SELECT CanViewPersonUidsViaCoursePermission.personUid\n                                  FROM CanViewPersonUidsViaCoursePermission))\n                    OR (Person.personUid = ?)\n                )\n                /* End permission check */\n           AND (? = 0 OR ? NOT IN\n                    (SELECT clazzEnrolmentClazzUid \n                       FROM ClazzEnrolment \n                      WHERE clazzEnrolmentPersonUid = Person.personUid \n                            AND ? BETWEEN ClazzEnrolment.clazzEnrolmentDateJoined \n                                AND ClazzEnrolment.clazzEnrolmentDateLeft\n                        AND ClazzEnrolment.clazzEnrolmentActive))\n           AND Person.personType = 0                  \n           AND (Person.personUid NOT IN (?))\n           AND (? = '%' \n               OR Person.firstNames || ' ' || Person.lastName LIKE ?)\n      GROUP BY Person.personUid, PersonPicture.personPictureUid\n      ORDER BY CASE(?)\n               WHEN 1 THEN Person.firstNames\n               WHEN 3 THEN Person.lastName\n               ELSE ''\n               END ASC,\n               CASE(?)\n               WHEN 2 THEN Person.firstNames\n               WHEN 4 THEN Person.lastName\n               ELSE ''\n               END DESC\n    ) AS _PagingCount", hasListParams = true, readOnly = true)){ _stmt ->
                _stmt.setLong(1, accountPersonUid)
                _stmt.setLong(2, accountPersonUid)
                _stmt.setLong(3, accountPersonUid)
                _stmt.setLong(4, accountPersonUid)
                _stmt.setLong(5, accountPersonUid)
                _stmt.setLong(6, accountPersonUid)
                _stmt.setLong(7, accountPersonUid)
                _stmt.setLong(8, excludeClazz)
                _stmt.setLong(9, excludeClazz)
                _stmt.setLong(10, timestamp)
                // The exclusion list is bound the same way as in loadPage, so a person excluded
                // from the pages is also left out of the count.
                _stmt.setArray(11, _stmt.connection.createArrayOf("BIGINT", excludeList.toTypedArray()))
                _stmt.setString(12, searchText)
                _stmt.setString(13, searchText)
                _stmt.setInt(14, sortOrder)
                _stmt.setInt(15, sortOrder)

                // COUNT(*) over the subquery returns a single row; the else 0 only covers an empty
                // result set.
                _stmt.executeQuery().use { if(it.next()) it.getInt(1) else 0 }
            }
        }
    }






    /**
     * Reads one person by personUid with any matching PersonPicture columns and maps the row into
     * PersonWithParents. The flow emits null when no Person row has that uid.
     */
    override fun findLivePersonsByGroup(personUid: Long, accountPersonUid: Long): Flow<PersonWithParents?> =
    LiveDataQuery.create(
             database,
             arrayOf(
                    "Person",
                    "PersonPicture",
                    "PersonParentJoin",
                    "TransferJobItem")
        ) {
            // Only placeholder 1 exists in this SQL, and it is bound to personUid.
            DatabaseHelper.query(database, RawQuery("\n        SELECT Person.*, PersonPicture.*\n          FROM Person\n               LEFT JOIN PersonPicture\n                    ON PersonPicture.personPictureUid = Person.personUid\n         WHERE Person.personUid = ?\n    ", readOnly = true)) { _stmt ->
                _stmt.setLong(1, personUid)

                _stmt.executeQuery().use { it.mapRows(PersonWithParents::class).firstOrNull() }
            }
        }


    /**
     * Observable name lookup that selects just firstNames and lastName, so PersonName is filled
     * from those two columns alone.
     */
    override fun findLivePersonDetail(uid: Long): Flow<PersonName?> =
    LiveDataQuery.create(
             database,
             arrayOf(
                    "Person")
        ) {
            DatabaseHelper.query(database, RawQuery("\n        SELECT Person.firstNames, Person.lastName\n          FROM Person\n         WHERE Person.personUid = ?  \n    ", readOnly = true)) { _stmt ->
                _stmt.setLong(1, uid)

                _stmt.executeQuery().use { it.mapRows(PersonName::class).firstOrNull() }
            }
        }


    /**
     * One-shot form of findLivePersonDetail with identical SQL; it returns null for an unknown
     * uid.
     */
    override suspend fun findPersonDetailAsync(uid: Long): PersonName? =
    DatabaseHelper.query(database, RawQuery("\n        SELECT Person.firstNames, Person.lastName\n          FROM Person\n         WHERE Person.personUid = ?  \n    ", readOnly = true)) { _stmt ->
                _stmt.setLong(1, uid)

                _stmt.executeQuery().use {
                    it.mapRows(PersonName::class).firstOrNull()
                }
    }


    /**
     * Changes only username and personLct, using the lct the caller provides, and returns the
     * number of rows updated: 0 when no person has that uid. A null username is bound as SQL NULL.
     */
    override suspend fun updateUsername(personUid: Long, username: String?, lct: Long): Int =
    DatabaseHelper.query(database, RawQuery("\n        UPDATE Person\n           SET username = ?,\n               personLct = ?\n         WHERE Person.personUid = ?  \n    ", readOnly = false)) { _stmt ->
                _stmt.setString(1, username)
                _stmt.setLong(2, lct)
                _stmt.setLong(3, personUid)

                _stmt.executeUpdate()
    }


    override suspend fun findExistingUsernames(usernamesToCheck: List<String>): List<String> =
    DatabaseHelper.query(database, RawQuery("\n        SELECT Person.username\n          FROM Person\n         WHERE Person.username IN (?)\n    ", hasListParams = true, readOnly = true)) { _stmt ->
                _stmt.setArray(1, _stmt.connection.createArrayOf("TEXT", usernamesToCheck.toTypedArray()))

                _stmt.executeQuery().use {
                    val _usernames = mutableListOf<String>()
                    // One entry is collected per matching Person row, so a name shared by two
                    // persons appears twice. The order follows whatever the database returns,
                    // since the SQL has no ORDER BY.
                    while(it.next()) {
                        _usernames += it.getString(1)
                    }
                    _usernames
                }
    }

    /**
     * Returns the value from the upsert adapter's insertAsync, not insertAsyncAndGiveId as
     * insertAsync uses.
     */
    override suspend fun upsertAsync(person: PersonEntity): Long = _insertAdapterPerson_upsert.insertAsync(person)

    /**
     * Inserts through the AccessToken adapter and drops its return value, since this function
     * returns Unit.
     */
    override suspend fun insertAccessToken(token: AccessTokenEntity) {
        _insertAdapterAccessToken_.insertAsync(token)
    }

    /**
     * Uses the PersonAuth adapter, so a personAuthUid of 0 is generated in dialect 2 as described
     * on that adapter.
     */
    override suspend fun insertPersonAuth(personAuth: PersonAuthEntity): Long = _insertAdapterPersonAuth_.insertAsync(personAuth)

    /**
     * Inserts one PersonGroup row through its adapter and returns that adapter's insertAsync
     * result.
     */
    override suspend fun insertPersonGroup(personGroup: PersonGroupEntity): Long = _insertAdapterPersonGroup_.insertAsync(personGroup)

    /**
     * Inserts a membership row as given; the person and group uids must already be set on the
     * entity, since bind does not fill them in.
     */
    override suspend fun insertPersonGroupMember(personGroupMember: PersonGroupMemberEntity): Long =
        _insertAdapterPersonGroupMember_.insertAsync(personGroupMember)
}
