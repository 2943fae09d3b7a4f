package com.mineza.model.db.entity

import com.mineza.model.db.composite.PersonWithPicture
import kotlinx.serialization.Serializable

/** A person with their picture, as the parents' screen shows them. */
@Serializable
open class PersonWithParents : PersonWithPicture()
