/*
 * Declares the person data-access contract. PersonDao_DoorWrapper both extends it and delegates to
 * another instance of it. Insert and insertAsync come from BaseDao<PersonEntity>. The remaining
 * members cover lookups by uid or username, Flow-based live queries, a paged permission query,
 * updates, an upsert, and inserts for related auth, token, group and group-member entities.
 */
package com.mineza.core.db.dao

import com.mineza.core.domain.auth.AccessTokenEntity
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
 * The wrapper overrides the BaseDao inserts to assign personUid and personLct before delegating.
 */
abstract class PersonDao: BaseDao<PersonEntity> {

    abstract suspend fun countByUsername(username: String): Int

    abstract suspend fun findByUid(uid: Long): PersonDetail?

    abstract suspend fun findPersonDetailByUid(uid: Long): PersonWithPicture?

    abstract fun findLiveByUid(uid: Long): Flow<PersonWithPicture?>

    abstract suspend fun findEntityByUid(uid: Long): PersonEntity?


    abstract suspend fun updateAsync(person: PersonEntity): Int

    /**
     * The wrapper's override renames these parameters (excludedPersonUids, parentUid, sortType,
     * searchQuery). Kotlin named-argument calls therefore have to use the names of the static type
     * the caller holds.
     */
    abstract fun findPersonsWithPermissionAsPagingSource(accountPersonUid: Long, groupUid: Long, filter: List<Long>,
                                      entityUid: Long, sortOrder: Int, searchText: String): PagingSource<Int, PersonWithPermission>

    abstract fun findLivePersonsByGroup(personUid: Long, accountPersonUid: Long): Flow<PersonWithParents?>

    abstract fun findLivePersonDetail(uid: Long): Flow<PersonName?>

    abstract suspend fun findPersonDetailAsync(uid: Long): PersonName?

    abstract suspend fun updateUsername(personUid: Long, userName: String?, updateTime: Long): Int

    /**
     * Takes a list of candidate usernames and returns a list of strings, so one call handles many
     * names.
     */
    abstract suspend fun findExistingUsernames(usernames: List<String>): List<String>

    abstract suspend fun upsertAsync(person: PersonEntity): Long

    /**
     * In the wrapper this and insertPersonAuth pass straight through, with no uid or timestamp
     * assigned.
     */
    abstract suspend fun insertAccessToken(token: AccessTokenEntity)

    abstract suspend fun insertPersonAuth(personAuth: PersonAuthEntity): Long

    /**
     * In the wrapper, this and insertPersonGroupMember fill a zero uid and stamp the last-changed
     * time first.
     */
    abstract suspend fun insertPersonGroup(personGroup: PersonGroupEntity): Long

    abstract suspend fun insertPersonGroupMember(personGroupMember: PersonGroupMemberEntity): Long

}
