package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the LocallyAvailableContainer table. */
@Serializable
open class LocallyAvailableContainer {
    /**
     * This is the only field, so an empty input object decodes to 0.
     */
    var laContainerUid: Long = 0
}
