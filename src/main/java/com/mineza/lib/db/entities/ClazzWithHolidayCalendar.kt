package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A course with its holiday calendar. */
@Serializable
open class ClazzWithHolidayCalendar : Clazz()
