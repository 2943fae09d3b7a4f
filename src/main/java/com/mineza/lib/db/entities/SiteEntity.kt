/*
 * Holds a Site row in mutable serializable fields; guestLogin and registrationAllowed default to
 * false and authSalt to null.
 */
package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the Site table. */
@Serializable
open class SiteEntity {
    var siteUid: Long = 0
    var sitePcsn: Long = 0
    var siteLcsn: Long = 0
    var siteLcb: Int = 0
    var siteLct: Long = 0
    var siteName: String? = null
    var guestLogin: Boolean = false
    var registrationAllowed: Boolean = false
    var authSalt: String? = null
}
