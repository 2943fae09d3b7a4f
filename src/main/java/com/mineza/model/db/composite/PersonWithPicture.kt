/*
 * Adds picture fields to PersonEntity's; PersonWithPermission inherits all of them unchanged.
 */
package com.mineza.model.db.composite

import com.mineza.model.db.entity.PersonEntity
import kotlinx.serialization.Serializable

/** A person with their picture. */
@Serializable
open class PersonWithPicture : PersonEntity() {
    var personPictureUid: Long = 0
    var personPictureThumbnailUri: String? = null
}
