/*
 * Declares storage for persons' password records and adds a call to store access tokens.
 */
package com.mineza.core.db.dao

import com.mineza.core.domain.auth.AccessTokenEntity
import com.mineza.model.db.entity.PersonAuthEntity

/**
 * Password records of persons.
 */
abstract class PersonAuthDao : BaseDao<PersonAuthEntity> {

    abstract suspend fun insertAccessToken(token: AccessTokenEntity)

}
