/*
 * Holds a LeavingReason row that ClazzEnrolmentWithLeavingReason nests; absent keys decode to 0 or
 * null.
 */
package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the LeavingReason table. */
@Serializable
open class LeavingReason {
    var leavingReasonUid: Long = 0
    var leavingReasonTitle: String? = null
    var leavingReasonMCSN: Long = 0
    var leavingReasonCSN: Long = 0
    var leavingReasonLCB: Int = 0
    var leavingReasonLct: Long = 0
}
