@file:JvmName("CourseEntityKt")

package com.aries.focuslist.data.local

import com.aries.focuslist.domain.model.Course
import com.aries.focuslist.domain.model.WeekType

/**
 * Maps field by field to Course. Only weekType needs converting: valueOf throws on an unknown
 * name, so runCatching keeps the read from failing.
 */
fun CourseEntity.asExternalModel() = Course(
    id = id,
    name = name,
    location = location,
    teacher = teacher,
    dayOfWeek = dayOfWeek,
    startPeriod = startPeriod,
    endPeriod = endPeriod,
    startTime = startTime,
    endTime = endTime,
    startWeek = startWeek,
    endWeek = endWeek,
    // Unknown stored values fall back to EVERY
    weekType = runCatching { WeekType.valueOf(weekType) }.getOrDefault(WeekType.EVERY),
    color = color,
    note = note,
    createdAt = createdAt,
    updatedAt = updatedAt
)
