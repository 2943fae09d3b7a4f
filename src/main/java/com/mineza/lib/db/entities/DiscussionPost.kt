/*
 * Holds a post row in mutable serializable fields; DiscussionPostWithAuthor and
 * DiscussionPostWithStats inherit them and already declare firstNames, lastName and the author
 * fields, so those names cannot be added here.
 */
package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the DiscussionPost table. */
@Serializable
open class DiscussionPost {
    var discussionPostUid: Long = 0
    var discussionPostReplyToPostUid: Long = 0
    var discussionPostTitle: String? = null
    var discussionPostMessage: String? = null
    var discussionPostStartDate: Long = 0
    var discussionPostCourseBlockUid: Long = 0
    var dpDeleted: Boolean = false
    var discussionPostStartedPersonUid: Long = 0
    var discussionPostClazzUid: Long = 0
    var discussionPostLct: Long = 0
}
