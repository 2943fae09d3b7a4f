/*
 * Holds an XLangMapEntry row in mutable serializable fields; the Csn and Lcb fields are Int, while
 * the uid fields and statementLangMapLct are Long.
 */
package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the XLangMapEntry table. */
@Serializable
open class XLangMapEntry {
    var statementLangMapUid: Long = 0
    var verbLangMapUid: Long = 0
    var objectLangMapUid: Long = 0
    var languageLangMapUid: Long = 0
    var languageVariantLangMapUid: Long = 0
    var valueLangMap: String? = null
    var statementLangMapMasterCsn: Int = 0
    var statementLangMapLocalCsn: Int = 0
    var statementLangMapLcb: Int = 0
    var statementLangMapLct: Long = 0
}
