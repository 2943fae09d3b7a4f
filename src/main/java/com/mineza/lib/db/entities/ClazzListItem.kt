package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A course as the course list shows it. */
@Serializable
open class ClazzListItem : Clazz()
