package com.aries.focuslist.domain.model

/**
 * Day, period and week fields are plain Ints with no range checks here. Color is hex text.
 */
data class Course(
    val id: Long,
    val name: String,
    val location: String = "",
    val teacher: String = "",
    val dayOfWeek: Int,
    val startPeriod: Int,
    val endPeriod: Int,
    val startTime: String = "",
    val endTime: String = "",
    val startWeek: Int,
    val endWeek: Int,
    val weekType: WeekType = WeekType.EVERY,
    val color: String = "#DCEBE4",
    val note: String = "",
    val createdAt: Long,
    val updatedAt: Long
)
