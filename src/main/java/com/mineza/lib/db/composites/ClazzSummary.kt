package com.mineza.lib.db.composites

import com.mineza.lib.db.entities.Clazz
import kotlinx.serialization.Serializable

/** A course with the counts of its active students (role 1000) and teachers (role 1001). */
@Serializable
open class ClazzSummary : Clazz() {
    /**
     * Both counts decode as 0 when absent, which looks the same as an empty course.
     */
    var numStudents: Int = 0
    var numTeachers: Int = 0
}
