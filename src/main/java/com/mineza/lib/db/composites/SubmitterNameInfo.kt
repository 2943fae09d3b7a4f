package com.mineza.lib.db.composites

import kotlinx.serialization.Serializable

/** A submitter's uid and name (null when no person matches). */
@Serializable
open class SubmitterNameInfo {
    /**
     * Has the same two keys as PersonWithSubmitterUid, so either class decodes the other's output.
     */
    var submitterUid: Long = 0
    var name: String? = null
}
