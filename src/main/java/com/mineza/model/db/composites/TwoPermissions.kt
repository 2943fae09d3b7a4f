package com.mineza.model.db.composites

import kotlinx.serialization.Serializable

/** Two permission checks answered together. */
@Serializable
open class TwoPermissions {
    /**
     * Has the same keys as AssignmentPermissions, so either class decodes the other's output.
     */
    var firstPermission: Boolean = false
    var secondPermission: Boolean = false
}
