/*
 * Holds a SiteTerms row in mutable serializable fields; sTermsActive defaults to false, so a
 * record decoded without it reads false.
 */
package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the SiteTerms table. */
@Serializable
open class SiteTerms {
    var sTermsUid: Long = 0
    var termsHtml: String? = null
    var sTermsLang: String? = null
    var sTermsLangUid: Long = 0
    var sTermsActive: Boolean = false
    var sTermsLastChangedBy: Int = 0
    var sTermsPrimaryCsn: Long = 0
    var sTermsLocalCsn: Long = 0
    var sTermsLct: Long = 0
}
