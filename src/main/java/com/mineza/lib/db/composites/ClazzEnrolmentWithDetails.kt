/*
 * Adds a nested Clazz to the inherited enrolment fields; it stays null when absent from decoded
 * input.
 */
package com.mineza.lib.db.composites

import com.mineza.lib.db.entities.Clazz
import com.mineza.lib.db.entities.ClazzEnrolment
import kotlinx.serialization.Serializable

/** An enrolment with its course. */
@Serializable
open class ClazzEnrolmentWithDetails : ClazzEnrolment() {
    var clazz: Clazz? = null
}
