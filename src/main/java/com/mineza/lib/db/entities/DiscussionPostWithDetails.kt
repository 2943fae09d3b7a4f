package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A post with the details its screen shows. */
@Serializable
open class DiscussionPostWithDetails : DiscussionPost()
