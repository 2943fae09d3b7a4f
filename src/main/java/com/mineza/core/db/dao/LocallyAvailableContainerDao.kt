package com.mineza.core.db.dao

import com.mineza.lib.db.entities.LocallyAvailableContainer

/**
 * The containers whose files are held on this device.
 */
abstract class LocallyAvailableContainerDao {

    abstract suspend fun insertList(containers: List<LocallyAvailableContainer>)
}
