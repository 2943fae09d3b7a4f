package com.mineza.shared.db.composites

import com.mineza.shared.db.entities.CourseBlock
import kotlinx.serialization.Serializable

/** A course block and whether it is shown expanded. */
@Serializable
open class CourseBlockWithExpanded {
    /**
     * Both keys are optional: courseBlock decodes to null and expanded to false when absent.
     */
    var courseBlock: CourseBlock? = null
    var expanded: Boolean = false
}
