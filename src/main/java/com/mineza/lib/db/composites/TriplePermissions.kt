/*
 * Carries three independent Boolean answers in a fixed order; each is false unless set or decoded
 * as true.
 */
package com.mineza.lib.db.composites

import kotlinx.serialization.Serializable

/** Three permission checks answered together. */
@Serializable
open class TriplePermissions {
    var firstPermission: Boolean = false
    var secondPermission: Boolean = false
    var thirdPermission: Boolean = false
}
