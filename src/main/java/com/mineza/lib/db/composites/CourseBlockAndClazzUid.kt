package com.mineza.lib.db.composites

import kotlinx.serialization.Serializable

/** A course block's uid and its course's uid. */
@Serializable
open class CourseBlockAndClazzUid
