/*
 * Declares reads and writes of system-wide permission records, with one-shot suspending queries
 * and Flow-based live forms.
 */
package com.mineza.core.db.dao

import com.mineza.model.db.composites.PersonPermissionInfo
import com.mineza.model.db.composites.TwoPermissions
import com.mineza.model.db.entities.SystemPermissionEntity
import kotlinx.coroutines.flow.Flow

/**
 * Permissions a person holds across the whole system, as bits of spPermissionsFlag.
 */
abstract class SystemPermissionDao {

    /**
     * Emits the person's permission record, or null when none exists.
     */
    abstract fun findByPersonUidLive(personUid: Long): Flow<SystemPermissionEntity?>

    abstract suspend fun findByPersonUid(personUid: Long): SystemPermissionEntity?

    abstract suspend fun hasPermission(accountPersonUid: Long, permission: Long): Boolean

    /**
     * Live form of hasPermission, delivered as a Flow.
     */
    abstract fun hasPermissionLive(accountPersonUid: Long, permission: Long): Flow<Boolean>

    /**
     * Checks two permission bits in one query and reports both in TwoPermissions.
     */
    abstract fun checkTwoPermissionsLive(accountPersonUid: Long, firstPermission: Long, secondPermission: Long): Flow<TwoPermissions>

    abstract suspend fun checkTwoPermissions(accountPersonUid: Long, firstPermission: Long, secondPermission: Long): TwoPermissions

    /**
     * Emits the person's permission information for the given permission bit.
     */
    abstract fun findPermissionJoinLive(personUid: Long, permission: Long): Flow<PersonPermissionInfo>

    abstract fun personHasEditAndViewPermissionForPersonAsFlow(accountPersonUid: Long, personUid: Long): Flow<PersonPermissionInfo?>

    abstract suspend fun insertPermission(permission: SystemPermissionEntity)
}
