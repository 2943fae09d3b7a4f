package com.mineza.shared.db.composites

import kotlinx.serialization.Serializable

/** A course block's uid and its course's uid (0 when none). */
@Serializable
open class CourseBlockUidAndClazzUid {
    /**
     * Both keys are optional when decoding; a missing one leaves 0.
     */
    var courseBlockUid: Long = 0
    var clazzUid: Long = 0
}
