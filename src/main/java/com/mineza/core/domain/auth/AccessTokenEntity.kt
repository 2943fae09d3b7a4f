package com.mineza.core.domain.auth

import kotlinx.serialization.Serializable

/** A row of the AccessToken table. */
@Serializable
open class AccessTokenEntity {
    /**
     * A missing key decodes to null, so a row may lack a token.
     */
    var token: String? = null
    var accessTokenPersonUid: Long = 0
    var expires: Long = 0
}
