/*
 * Runs the SystemPermission queries over JDBC for SQLite or Postgres. Each suspend read builds a
 * RawQuery, binds its ? parameters in order through DatabaseHelper.executeQuery and maps the
 * result set. Each Flow variant hands the same work to LiveDataQuery.observeQuery along with the
 * names of the tables the query reads. Writes go through one InsertAdapter whose SQL depends on
 * the database type and which upserts on spUid.
 */
package com.mineza.core.db.dao

import com.mineza.door.InsertAdapter
import com.mineza.door.RawQuery
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.flow.LiveDataQuery
import com.mineza.door.db.Database
import com.mineza.door.ext.mapRows
import com.mineza.model.db.composites.PersonPermissionInfo
import com.mineza.model.db.composites.TwoPermissions
import com.mineza.model.db.entities.SystemPermissionEntity
import java.sql.PreparedStatement
import kotlinx.coroutines.flow.Flow

class SystemPermissionDao_JdbcImpl(val _db: Database): SystemPermissionDao() {
	/**
	 * Builds the upsert statement and binds an entity's six columns in the same order as the
	 * column list in both SQL strings.
	 */
	private val _insertAdapterSystemPermission_upsert: InsertAdapter<SystemPermissionEntity> = object :
			InsertAdapter<SystemPermissionEntity>(_db){
		override fun getInsertSql(returnsId: Boolean): String {
			// 1 = SQLite, 2 = Postgres
			val _sql = when(dbType) {
				1 ->
					"INSERT OR REPLACE INTO SystemPermission (spUid, spToPersonUid, spToGroupUid, spPermissionsFlag, spLastModified, spIsDeleted) VALUES(?, ?, ?, ?, ?, ?)"
				// On Postgres a null spUid falls back to the table's sequence, and a clash on
				// spUid updates every other column. RETURNING spUid is appended only when the
				// caller wants the id back.
				2 ->
					"INSERT INTO SystemPermission (spUid, spToPersonUid, spToGroupUid, spPermissionsFlag, spLastModified, spIsDeleted) VALUES(COALESCE(?,nextval('SystemPermission_spUid_seq')), ?, ?, ?, ?, ?) ON CONFLICT (spUid) DO UPDATE SET spToPersonUid = excluded.spToPersonUid,spToGroupUid = excluded.spToGroupUid,spPermissionsFlag = excluded.spPermissionsFlag,spLastModified = excluded.spLastModified,spIsDeleted = excluded.spIsDeleted" + (if(returnsId) " RETURNING spUid" else "")
				else -> throw IllegalArgumentException("Unsupported db type")
			}
			return _sql
		}

		override fun bind(_stmt: PreparedStatement, _entity: SystemPermissionEntity) {
			// A uid of 0 is bound as SQL NULL so the Postgres COALESCE draws a sequence value; any
			// other uid is written as given.
			if(_entity.uid == 0L) {
				_stmt.setObject(1, null)
			} else {
				_stmt.setLong(1, _entity.uid)
			}

			_stmt.setLong(2, _entity.toPersonUid)

			_stmt.setLong(3, _entity.toGroupUid)

			_stmt.setLong(4, _entity.permissionsFlag)

			_stmt.setLong(5, _entity.lastModified)

			_stmt.setBoolean(6, _entity.isDeleted)

		}

	}

	/**
	 * Writes the entity as passed: this method neither assigns a uid nor sets lastModified.
	 */
	override suspend fun insertPermission(permission: SystemPermissionEntity) {
		_insertAdapterSystemPermission_upsert.upsert(permission)
	}

	override fun findByPersonUidLive(personUid: Long): Flow<SystemPermissionEntity?> =
			LiveDataQuery.observeQuery(_db, arrayOf("SystemPermission")) {
		findByPersonUid(personUid)
	}

	/**
	 * Returns the first matching row, or null when the person has none; rows with spIsDeleted set
	 * are not filtered out here.
	 */
	override suspend fun findByPersonUid(personUid: Long): SystemPermissionEntity? =
			DatabaseHelper.executeQuery(_db, RawQuery("""
        SELECT SystemPermission.*
          FROM SystemPermission
         WHERE SystemPermission.spToPersonUid = ?
         LIMIT 1
    """, false, 0, 0, null, true, 30)) { _stmt ->
		_stmt.setLong(1, personUid)
		_stmt.executeQuery().use { _result ->
			if(_result.next()) {
				SystemPermissionEntity().apply {
					uid = _result.getLong("spUid")
					toPersonUid = _result.getLong("spToPersonUid")
					toGroupUid = _result.getLong("spToGroupUid")
					permissionsFlag = _result.getLong("spPermissionsFlag")
					lastModified = _result.getLong("spLastModified")
					isDeleted = _result.getBoolean("spIsDeleted")
				}
			} else {
				null
			}
		}
	}

	/**
	 * True when personUid is non-zero and the person has a non-deleted row whose flag shares at
	 * least one bit with permission. For example, a flag of 5 (binary 101) passes permission 4
	 * since 5 & 4 = 4, but fails permission 2 since 5 & 2 = 0. A personUid of 0 always gives
	 * false.
	 */
	override suspend fun hasPermission(personUid: Long, permission: Long): Boolean =
			DatabaseHelper.executeQuery(_db, RawQuery("""
        SELECT 
        EXISTS(SELECT 1
                 FROM SystemPermission
                WHERE ? != 0 
                  AND SystemPermission.spToPersonUid = ?
                  AND (SystemPermission.spPermissionsFlag &
    
          ?
        
        ) > 0
                  AND NOT SystemPermission.spIsDeleted)
      
    """, false, 0, 0, null, true, 30)) { _stmt ->
		_stmt.setLong(1, personUid)
		// The zero guard and the person match are separate placeholders, so personUid is bound
		// twice before the mask.
		_stmt.setLong(2, personUid)
		_stmt.setLong(3, permission)
		_stmt.executeQuery().use { _result ->
			if(_result.next()) _result.getBoolean(1) else false
		}
	}

	override fun hasPermissionLive(personUid: Long, permission: Long): Flow<Boolean> =
			LiveDataQuery.observeQuery(_db, arrayOf("SystemPermission")) {
		hasPermission(personUid, permission)
	}

	override fun checkTwoPermissionsLive(personUid: Long, permission1: Long, permission2: Long):
			Flow<TwoPermissions> = LiveDataQuery.observeQuery(_db, arrayOf("SystemPermission")) {
		checkTwoPermissions(personUid, permission1, permission2)
	}

	/**
	 * Runs the hasPermission test twice in one statement, one EXISTS per permission, returned as
	 * the firstPermission and secondPermission columns.
	 */
	override suspend fun checkTwoPermissions(personUid: Long, permission1: Long, permission2: Long):
			TwoPermissions = DatabaseHelper.executeQuery(_db, RawQuery("""
        SELECT (
        EXISTS(SELECT 1
                 FROM SystemPermission
                WHERE ? != 0 
                  AND SystemPermission.spToPersonUid = ?
                  AND (SystemPermission.spPermissionsFlag &
    
                ?
                
        ) > 0
                  AND NOT SystemPermission.spIsDeleted)
    ) as firstPermission,
                (
        EXISTS(SELECT 1
                 FROM SystemPermission
                WHERE ? != 0 
                  AND SystemPermission.spToPersonUid = ?
                  AND (SystemPermission.spPermissionsFlag &
    
                ?
                
        ) > 0
                  AND NOT SystemPermission.spIsDeleted)
    ) as secondPermission
    """, false, 0, 0, null, true, 30)) { _stmt ->
		_stmt.setLong(1, personUid)
		_stmt.setLong(2, personUid)
		_stmt.setLong(3, permission1)
		// The second EXISTS repeats the same pattern: personUid for its guard and its match, then
		// permission2.
		_stmt.setLong(4, personUid)
		_stmt.setLong(5, personUid)
		_stmt.setLong(6, permission2)
		_stmt.executeQuery().use { _result ->
			TwoPermissions().apply {
				// If no row comes back, the fields keep whatever defaults TwoPermissions has.
				if(_result.next()) {
					firstPermission = _result.getBoolean("firstPermission")
					secondPermission = _result.getBoolean("secondPermission")
				}
			}
		}
	}

	/**
	 * Starts from PersonParentJoin rows whose minor is personUid. It left-joins that person's
	 * system and course permissions matching the mask, plus the person's active enrolments; the
	 * enrolment and the course permission are not tied to each other. Deleted system permissions
	 * are not excluded.
	 */
	override fun findPermissionJoinLive(personUid: Long, permission: Long): Flow<PersonPermissionInfo> =
			LiveDataQuery.observeQuery(_db, arrayOf("PersonParentJoin", "SystemPermission",
			"ClazzEnrolment", "CoursePermission")) {
		DatabaseHelper.executeQuery(_db, RawQuery("""
        SELECT PersonParentJoin.*, SystemPermission.*, ClazzEnrolment.*, CoursePermission.* 
          FROM PersonParentJoin
         LEFT JOIN SystemPermission 
         ON (SystemPermission.spPermissionsFlag & ?) > 0
         AND SystemPermission.spToPersonUid = ?
        LEFT JOIN ClazzEnrolment 
         ON ClazzEnrolment.clazzEnrolmentPersonUid = ?
         AND ClazzEnrolment.clazzEnrolmentActive 
        LEFT JOIN CoursePermission 
         ON (CoursePermission.cpPermissionsFlag & ?) > 0
         AND CoursePermission.cpToPersonUid = ?
        WHERE PersonParentJoin.ppjMinorPersonUid = ?
    """, false, 0, 0, null, true, 30)) { _stmt ->
			_stmt.setLong(1, permission)
			_stmt.setLong(2, personUid)
			_stmt.setLong(3, personUid)
			_stmt.setLong(4, permission)
			_stmt.setLong(5, personUid)
			_stmt.setLong(6, personUid)
			_stmt.executeQuery().use {
				// Only the first mapped row is kept; with no row an empty PersonPermissionInfo is
				// emitted, so this flow never carries null.
				it.mapRows(PersonPermissionInfo::class).firstOrNull() ?: PersonPermissionInfo()
			}
		}
	}

	/**
	 * What lets the account edit and view the person: the account's system permission, its parent
	 * join to the person, the person's active enrolment and the account's course permission there.
	 * Null when no person has personUid.
	 */
	override fun personHasEditAndViewPermissionForPersonAsFlow(accountPersonUid: Long, personUid: Long): Flow<PersonPermissionInfo?> =
			LiveDataQuery.observeQuery(_db, arrayOf("Person", "PersonParentJoin", "SystemPermission",
			"ClazzEnrolment", "CoursePermission")) {
		// Starting from Person keeps one row even when the other joins match nothing. The course
		// permission is joined only for the class of the matched enrolment.
		DatabaseHelper.executeQuery(_db, RawQuery("""
        SELECT PersonParentJoin.*, SystemPermission.*, ClazzEnrolment.*, CoursePermission.*
          FROM Person
               LEFT JOIN PersonParentJoin
                    ON PersonParentJoin.ppjMinorPersonUid = Person.personUid
                   AND PersonParentJoin.ppjParentPersonUid = ?
               LEFT JOIN SystemPermission
                    ON SystemPermission.spToPersonUid = ?
                   AND NOT SystemPermission.spIsDeleted
               LEFT JOIN ClazzEnrolment
                    ON ClazzEnrolment.clazzEnrolmentPersonUid = Person.personUid
                   AND ClazzEnrolment.clazzEnrolmentActive
               LEFT JOIN CoursePermission
                    ON CoursePermission.cpClazzUid = ClazzEnrolment.clazzEnrolmentClazzUid
                   AND CoursePermission.cpToPersonUid = ?
         WHERE Person.personUid = ?
         LIMIT 1
    """, readOnly = true)) { _stmt ->
			_stmt.setLong(1, accountPersonUid)
			_stmt.setLong(2, accountPersonUid)
			_stmt.setLong(3, accountPersonUid)
			_stmt.setLong(4, personUid)
			_stmt.executeQuery().use { it.mapRows(PersonPermissionInfo::class).firstOrNull() }
		}
	}
}
