package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A course, whose clazzHolidayUMCalendarUid names its holiday calendar. */
@Serializable
open class ClazzWithHolidayCalendar : Clazz()
