package com.mineza.lib.db.composites

import kotlinx.serialization.Serializable

/** A person with the submitter uid they submit under. */
@Serializable
open class PersonWithSubmitterUid {
    /**
     * Defaults to 0 when the key is absent, and the name likewise defaults to null.
     */
    var submitterUid: Long = 0
    var name: String? = null
}
