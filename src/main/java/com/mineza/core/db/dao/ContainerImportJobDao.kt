/*
 * Declares the abstract DAO type for ContainerImportJob, implementing BaseDao.
 */
package com.mineza.core.db.dao

import com.mineza.lib.db.entities.ContainerImportJob

abstract class ContainerImportJobDao : BaseDao<ContainerImportJob>{
}
