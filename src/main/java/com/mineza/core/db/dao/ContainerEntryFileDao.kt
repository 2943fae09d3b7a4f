package com.mineza.core.db.dao

import com.mineza.lib.db.entities.ContainerEntryFile

/**
 * Files held in containers.
 */
abstract class ContainerEntryFileDao : BaseDao<ContainerEntryFile> {

}
