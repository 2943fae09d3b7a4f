/*
 * Holds a ContentJob row in mutable serializable fields; cjProgress and cjTotal are both Long and
 * both default to 0.
 */
package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the ContentJob table. */
@Serializable
open class ContentJob {
    var cjUid: Long = 0
    var toUri: String? = null
    var cjProgress: Long = 0
    var cjTotal: Long = 0
    var cjNotificationTitle: String? = null
    var cjIsMeteredAllowed: Boolean = false
    var params: String? = null
    var cjLct: Long = 0
}
