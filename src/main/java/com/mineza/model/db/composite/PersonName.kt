/*
 * Holds two nullable name strings, null until set or decoded.
 */
package com.mineza.model.db.composite

import kotlinx.serialization.Serializable

/** A person's names. */
@Serializable
open class PersonName {
    var firstNames: String? = null
    var lastName: String? = null
}
