package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A course as a list of courses shows it. */
@Serializable
open class ClazzWithListDisplayDetails : Clazz()
