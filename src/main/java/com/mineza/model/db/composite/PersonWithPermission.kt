package com.mineza.model.db.composite

import kotlinx.serialization.Serializable

/** A person with their picture, as a permission-checked list shows them. */
@Serializable
open class PersonWithPermission : PersonWithPicture()
