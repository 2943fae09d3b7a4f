package com.mineza.lib.db.entities

import com.mineza.model.db.entity.PersonEntity
import kotlinx.serialization.Serializable

/** A person as the Person table holds one, read with a parent join. */
@Serializable
open class Person : PersonEntity()
