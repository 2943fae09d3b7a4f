package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** The permission bits a person holds on an assignment's course. */
@Serializable
open class Permission {
    /**
     * A Long, so it holds up to 64 bits, and 0 when absent means none are set.
     */
    var permissionsFlag: Long = 0
}
