package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the Location table: a place where courses are held. */
@Serializable
open class Location {
    var locationUid: Long = 0
    /**
     * Title and description both decode as null when absent.
     */
    var title: String? = null
    var description: String? = null
}
