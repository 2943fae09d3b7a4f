package com.mineza.lib.db.composites

import kotlinx.serialization.Serializable

/** A person's permissions on a course and on its details. */
@Serializable
open class ClazzAndDetailPermissions
