package com.mineza.lib.db.composites

import kotlinx.serialization.Serializable

/** What a person may do on an assignment. */
@Serializable
open class AssignmentPermissions {
    /**
     * Both default to false, so a check missing from the input reads as not granted.
     */
    var firstPermission: Boolean = false
    var secondPermission: Boolean = false
}
