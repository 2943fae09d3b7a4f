package com.mineza.model.db.composites

import com.mineza.lib.db.entities.DiscussionPost
import kotlinx.serialization.Serializable

/** A reply with its author's name and picture. */
@Serializable
open class DiscussionPostWithAuthor : DiscussionPost() {
    /**
     * The author's names and picture each decode as null when absent.
     */
    var firstNames: String? = null
    var lastName: String? = null
    var personPictureUri: String? = null
}
