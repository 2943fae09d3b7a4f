/*
 * Holds a statement's timing and result fields as mutable properties with defaults. resultSuccess
 * is a Byte, while resultComplete is a Boolean.
 */
package com.mineza.shared.db.entities

import kotlinx.serialization.Serializable

/** A statement as the learning-record queries return it. */
@Serializable
open class ContextStatementEntity {
    var startDate: Long = 0
    var contextRegistration: String? = null
    var duration: Long = 0
    var resultSuccess: Byte = 0
    var resultComplete: Boolean = false
    var resultScoreScaled: Float = 0f
    var resultMax: Int = 0
    var resultScore: Int = 0
}
