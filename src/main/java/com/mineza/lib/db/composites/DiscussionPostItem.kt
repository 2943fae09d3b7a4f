package com.mineza.lib.db.composites

import com.mineza.lib.db.entities.DiscussionPost
import kotlinx.serialization.Serializable

/** A post as a discussion's list shows it. */
@Serializable
open class DiscussionPostItem : DiscussionPost()
