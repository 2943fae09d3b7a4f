/*
 * Holds an enrolment row in mutable serializable fields; EnrolmentSummary,
 * ClazzEnrolmentWithDetails and ClazzEnrolmentWithLeavingReason inherit them and add their own
 * keys beside these.
 */
package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the ClazzEnrolment table. */
@Serializable
open class ClazzEnrolment {
    var clazzEnrolmentUid: Long = 0
    var clazzEnrolmentPersonUid: Long = 0
    var clazzEnrolmentClazzUid: Long = 0
    var clazzEnrolmentRole: Int = 0
    var clazzEnrolmentDateJoined: Long = 0
    var clazzEnrolmentDateLeft: Long = 0
    var clazzEnrolmentActive: Boolean = false
    var clazzEnrolmentLeavingReasonUid: Long = 0
    var clazzEnrolmentLct: Long = 0
}
