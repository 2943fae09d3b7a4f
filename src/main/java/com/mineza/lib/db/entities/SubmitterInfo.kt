package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A submitter (a person, or a group by its number) with their latest submission state. */
@Serializable
open class SubmitterInfo {
    var submitterUid: Long = 0
    var name: String? = null
    var pictureUri: String? = null
    /**
     * Null when absent, which is distinct from an empty comment.
     */
    var latestPrivateComment: String? = null
    var fileSubmissionStatus: Int = 0
}
