package com.mineza.core.db.dao

import com.mineza.lib.db.entities.PersonParentJoin
import com.mineza.lib.db.entities.PersonParentJoinWithMinorPerson

/**
 * Joins between a minor and a parent, and the parent's approval of the minor.
 */
abstract class PersonParentJoinDao {
    /**
     * upsert returns a Long, but update returns nothing.
     */
    abstract suspend fun upsert(parentJoin: PersonParentJoin): Long

    abstract suspend fun update(parentJoin: PersonParentJoin)

    /**
     * The nullable result means a caller must handle a uid that matches no join.
     */
    abstract suspend fun findByUidWithMinorAsync(uid: Long): PersonParentJoinWithMinorPerson?

    abstract suspend fun findByMinorPersonUid(minorPersonUid: Long): List<PersonParentJoin>

    abstract suspend fun isMinorApproved(minorPersonUid: Long): Boolean
}
