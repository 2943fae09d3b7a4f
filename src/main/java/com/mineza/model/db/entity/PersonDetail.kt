package com.mineza.model.db.entity

import kotlinx.serialization.Serializable

/** A person with the password fields its edit screen uses. */
@Serializable
open class PersonDetail : PersonEntity() {
    /**
     * Serialized along with the inherited person fields; each is null unless set.
     */
    var newPassword: String? = null
    var currentPassword: String? = null
    var confirmedPassword: String? = null
}
