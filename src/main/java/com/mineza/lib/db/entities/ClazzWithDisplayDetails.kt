package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A course with the details its screen shows. */
@Serializable
open class ClazzWithDisplayDetails : Clazz()
