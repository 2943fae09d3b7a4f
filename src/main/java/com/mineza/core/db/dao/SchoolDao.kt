/*
 * Declares the School DAO type, adding nothing beyond BaseDao<School>.
 */
package com.mineza.core.db.dao

import com.mineza.model.db.entities.School

abstract class SchoolDao : BaseDao<School>
