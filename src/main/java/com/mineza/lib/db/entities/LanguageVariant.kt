/*
 * Holds a LanguageVariant row whose Kotlin names differ from its serial keys: each @SerialName
 * fixes the key, while countryCode and name keep their own names.
 */
package com.mineza.lib.db.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of the LanguageVariant table. */
@Serializable
open class LanguageVariant {
    @SerialName("langVariantUid")
    var languageVariantUid: Long = 0
    /**
     * Serialized as langUid, the same key Language uses for its own uid.
     */
    @SerialName("langUid")
    var languageUid: Long = 0
    var countryCode: String? = null
    var name: String? = null
    @SerialName("langVariantLocalChangeSeqNum")
    var languageVariantLocalChangeSeqNum: Long = 0
    @SerialName("langVariantMasterChangeSeqNum")
    var languageVariantMasterChangeSeqNum: Long = 0
    @SerialName("langVariantLastChangedBy")
    var languageVariantLastChangedBy: Int = 0
    @SerialName("langVariantLct")
    var languageVariantLct: Long = 0
}
