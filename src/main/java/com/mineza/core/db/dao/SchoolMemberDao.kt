/*
 * Declares the SchoolMember DAO type, adding nothing beyond BaseDao<SchoolMember>.
 */
package com.mineza.core.db.dao

import com.mineza.model.db.entities.SchoolMember

abstract class SchoolMemberDao : BaseDao<SchoolMember>
