/*
 * Holds a ContextXObjectStatementJoin row in mutable serializable fields; the serial keys are the
 * property names as written, including the verb-prefixed ones.
 */
package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the ContextXObjectStatementJoin table. */
@Serializable
open class ContextXObjectStatementJoin {
    var contextXObjectStatementJoinUid: Long = 0
    var contextActivityFlag: Int = 0
    var contextStatementUid: Long = 0
    var contextXObjectUid: Long = 0
    var verbMasterChangeSeqNum: Long = 0
    var verbLocalChangeSeqNum: Long = 0
    var verbLastChangedBy: Int = 0
    var contextXObjectLct: Long = 0
}
