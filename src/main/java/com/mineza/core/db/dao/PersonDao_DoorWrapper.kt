/*
 * Wraps another PersonDao and forwards each call to it. Reads and most writes go through
 * unchanged. The wrapper adds bookkeeping on the write paths for persons, groups and group
 * members. There, a uid of zero is replaced with one from the root database's uid generator, and
 * the matching last-changed field is set to the current time. Only after that does the delegate
 * see the entity. Callers' entities are changed in place, so the caller's object holds the new uid
 * and timestamp after the call.
 */
package com.mineza.core.db.dao

import com.mineza.core.domain.auth.AccessTokenEntity
import com.mineza.door.db.Database
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.ext.rootDatabase
import com.mineza.lib.db.entities.PersonGroupMemberEntity
import com.mineza.model.db.composite.PersonName
import com.mineza.model.db.composite.PersonWithPermission
import com.mineza.model.db.composite.PersonWithPicture
import com.mineza.model.db.entity.PersonAuthEntity
import com.mineza.model.db.entity.PersonDetail
import com.mineza.model.db.entity.PersonEntity
import com.mineza.model.db.entity.PersonGroupEntity
import com.mineza.model.db.entity.PersonWithParents
import kotlinx.coroutines.flow.Flow
import androidx.paging.PagingSource

/**
 * _db is used only to reach the root database for the uid generator. All persistence goes through
 * _dao.
 */
class PersonDao_DoorWrapper(
    private val _db: Database,
    private val _dao: PersonDao
) : PersonDao() {
    /**
     * Lookup methods through findExistingUsernames add no behaviour of their own.
     */
    override suspend fun countByUsername(username: String): Int {
        return _dao.countByUsername(username)
    }

    override suspend fun findByUid(uid: Long): PersonDetail? {
        return _dao.findByUid(uid)
    }

    override suspend fun findPersonDetailByUid(uid: Long): PersonWithPicture? {
        return _dao.findPersonDetailByUid(uid)
    }

    override fun findLiveByUid(uid: Long): Flow<PersonWithPicture?> {
        return _dao.findLiveByUid(uid)
    }

    override suspend fun findEntityByUid(uid: Long): PersonEntity? {
        return _dao.findEntityByUid(uid)
    }

    override suspend fun updateAsync(person: PersonEntity): Int {
        // Stamps personLct before the update and changes the caller's entity. The delegate's row
        // count is returned unchanged.
        person.personLct = System.currentTimeMillis()
        return _dao.updateAsync(person)
    }

    /**
     * Parameters are passed by position, so the renamed parameters still line up with the abstract
     * declaration.
     */
    override fun findPersonsWithPermissionAsPagingSource(
        accountPersonUid: Long,
        groupUid: Long,
        excludedPersonUids: List<Long>,
        parentUid: Long,
        sortType: Int,
        searchQuery: String,
    ): PagingSource<Int, PersonWithPermission> {
        return _dao.findPersonsWithPermissionAsPagingSource(accountPersonUid,groupUid,excludedPersonUids,parentUid,sortType,searchQuery)
    }

    override fun findLivePersonsByGroup(personUid: Long, accountPersonUid: Long): Flow<PersonWithParents?> {
        return _dao.findLivePersonsByGroup(personUid, accountPersonUid)
    }

    override fun findLivePersonDetail(uid: Long): Flow<PersonName?> {
        return _dao.findLivePersonDetail(uid)
    }

    override suspend fun findPersonDetailAsync(uid: Long): PersonName? {
        return _dao.findPersonDetailAsync(uid)
    }

    override suspend fun updateUsername(
        personUid: Long,
        userName: String?,
        updateTime: Long,
    ): Int {
        return _dao.updateUsername(personUid, userName, updateTime)
    }

    override suspend fun findExistingUsernames(usernames: List<String>): List<String> {
        return _dao.findExistingUsernames(usernames)
    }


    // Assigns a new uid when none is set and stamps the last-changed time before inserting
    override suspend fun insertAsync(entity: PersonEntity): Long {
        // The generator is looked up on every call, not cached in a field.
        val uidGenerator = DatabaseHelper.uidGenerator(rootDatabase(_db))
        // The same argument 9 is used by insert and upsertAsync, so every person-insert path
        // requests ids the same way.
        if(entity.personUid == 0L) { entity.personUid = uidGenerator.nextIdAsync(9)}
        entity.personLct = System.currentTimeMillis()
        // The delegate's return value is ignored. The result is the entity's own personUid. For
        // example, an entity arriving with personUid 0 returns the generated id; one arriving with
        // personUid 55 returns 55.
        _dao.insertAsync(entity)
        return entity.personUid
    }

    override fun insert(entity: PersonEntity): Long {
        val uidGenerator = DatabaseHelper.uidGenerator(rootDatabase(_db))
        // This blocking twin of insertAsync uses nextId instead of nextIdAsync and otherwise does
        // the same steps.
        if(entity.personUid == 0L) { entity.personUid = uidGenerator.nextId(9)}
        entity.personLct = System.currentTimeMillis()
        _dao.insert(entity)
        return entity.personUid
    }

    /**
     * Like insertAsync, it fills a zero uid before the delegate runs. The entity then always
     * reaches the delegate's upsert with a non-zero uid.
     */
    override suspend fun upsertAsync(person: PersonEntity): Long {
        val uidGenerator = DatabaseHelper.uidGenerator(rootDatabase(_db))
        if(person.personUid == 0L) {
            person.personUid = uidGenerator.nextIdAsync(9)
        }
        person.personLct = System.currentTimeMillis()
        _dao.upsertAsync(person)
        return person.personUid
    }

    override suspend fun insertAccessToken(token: AccessTokenEntity) {
        _dao.insertAccessToken(token)
    }

    /**
     * The delegate's value is returned directly. In PersonAuthDao_JdbcImpl that value comes from
     * the database rather than the entity.
     */
    override suspend fun insertPersonAuth(personAuth: PersonAuthEntity): Long {
        return _dao.insertPersonAuth(personAuth)
    }

    override suspend fun insertPersonGroup(personGroup: PersonGroupEntity): Long {
        val uidGenerator = DatabaseHelper.uidGenerator(rootDatabase(_db))
        if(personGroup.groupUid == 0L) {
            // Argument 43 matches the one PersonGroupDao_DoorWrapper uses for groups.
            personGroup.groupUid = uidGenerator.nextIdAsync(43)
        }
        personGroup.groupLct = System.currentTimeMillis()
        _dao.insertPersonGroup(personGroup)
        return personGroup.groupUid
    }

    override suspend fun insertPersonGroupMember(personGroupMember: PersonGroupMemberEntity): Long {
        val uidGenerator = DatabaseHelper.uidGenerator(rootDatabase(_db))
        if(personGroupMember.groupMemberUid == 0L) { personGroupMember.groupMemberUid = uidGenerator.nextIdAsync(44)}
        personGroupMember.groupMemberLct = System.currentTimeMillis()
        // Unlike the other insert paths here, this returns the delegate's result, not the entity's
        // groupMemberUid.
        return _dao.insertPersonGroupMember(personGroupMember)
    }
}
