package com.mineza.shared.db.entities

import kotlinx.serialization.Serializable

/** A statement with only the fields its list shows. */
@Serializable
open class ContextStatementEntityLite {
    /**
     * Holds four of ContextStatementEntity's fields, with the same names and types.
     */
    var startDate: Long = 0
    var contextRegistration: String? = null
    var resultComplete: Boolean = false
    var resultScore: Int = 0
}
