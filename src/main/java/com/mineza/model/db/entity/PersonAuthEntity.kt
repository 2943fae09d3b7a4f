package com.mineza.model.db.entity

import kotlinx.serialization.Serializable

/** A row of the PersonAuth table. */
@Serializable
open class PersonAuthEntity {
    /**
     * Every field is optional when decoding; missing keys leave 0 or null.
     */
    var personAuthUid: Long = 0
    var passwordHash: String? = null
    var personAuthStatus: Int = 0
}
