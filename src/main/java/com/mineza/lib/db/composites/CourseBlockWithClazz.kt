package com.mineza.lib.db.composites

import com.mineza.lib.db.entities.Clazz
import com.mineza.shared.db.entities.CourseBlock
import kotlinx.serialization.Serializable

/** A course block with its course. */
@Serializable
open class CourseBlockWithClazz : CourseBlock() {
    /**
     * Encoded after the inherited CourseBlock fields, and null when no course comes with it.
     */
    var clazz: Clazz? = null
}
