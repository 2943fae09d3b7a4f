package com.mineza.lib.db.composites

import com.mineza.lib.db.entities.Clazz
import com.mineza.lib.db.entities.ClazzPermissions
import kotlinx.serialization.Serializable

/** A person's permissions on a course and on its details. */
@Serializable
open class ClazzAndDetailPermissions : ClazzPermissions() {
    /**
     * Encoding through the ClazzPermissions serializer drops this field, because that serializer
     * knows no subclass fields.
     */
    var clazz: Clazz? = null
}
