package com.mineza.data.db.entities

import kotlinx.serialization.Serializable

/** A row of the ContentEntryRelatedEntryJoin table. */
@Serializable
open class ContentEntryRelatedEntryJoin {
    var cerejUid: Long = 0
    /**
     * Both uids default to 0 when their keys are absent.
     */
    var cerejContentEntryUid: Long = 0
    var cerejRelatedEntryUid: Long = 0
    var cerejLct: Long = 0
}
