package com.mineza.model.db.entities

import com.mineza.lib.db.entities.DiscussionPost
import kotlinx.serialization.Serializable

/** A top-level post with its author and its replies' count and latest message. */
@Serializable
open class DiscussionPostWithStats : DiscussionPost() {
    var authorPersonFirstNames: String? = null
    var authorPersonLastName: String? = null
    var authorPictureUri: String? = null
    var postLatestMessage: String? = null
    var postLatestMessageTimestamp: Long = 0
    /**
     * Decodes as 0 when absent, the same as a post with no replies.
     */
    var postRepliesCount: Int = 0
}
