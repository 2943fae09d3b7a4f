package com.mineza.core.db.dao

import com.mineza.model.db.entity.PersonAuthEntity

/**
 * Password records of persons.
 */
abstract class PersonAuthDao : BaseDao<PersonAuthEntity> {

}
