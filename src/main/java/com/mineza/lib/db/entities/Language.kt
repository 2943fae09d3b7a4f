/*
 * Holds a Language row in mutable serializable fields; most serial keys are the property names
 * exactly as written.
 */
package com.mineza.lib.db.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of the Language table. */
@Serializable
open class Language {
    var langUid: Long = 0
    var name: String? = null
    var iso_639_1_standard: String? = null
    var iso_639_2_standard: String? = null
    var iso_639_3_standard: String? = null
    /**
     * Serialized under the key Language_Type, so renaming the property keeps that key.
     */
    @SerialName("Language_Type")
    var language_Type: String? = null
    var languageActive: Boolean = false
    var langLocalChangeSeqNum: Long = 0
    var langMasterChangeSeqNum: Long = 0
    var langLastChangedBy: Int = 0
    var langLct: Long = 0
}
