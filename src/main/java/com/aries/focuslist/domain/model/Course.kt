/*
 * Describes a timetabled course by weekday, period range and week range, plus a default table that
 * maps periods 1 to 12 to clock times.
 */
package com.aries.focuslist.domain.model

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

/**
 * Periods are numbered from 1 in list order, so period 6 starts at 13:30; the gap from 12:15 to
 * 13:30 separates the morning and afternoon slots.
 */
val defaultCourseTimeSlots = listOf(
    CourseTimeSlot(1, "08:00", "08:45"),
    CourseTimeSlot(2, "08:50", "09:35"),
    CourseTimeSlot(3, "09:55", "10:40"),
    CourseTimeSlot(4, "10:45", "11:30"),
    CourseTimeSlot(5, "11:35", "12:15"),
    CourseTimeSlot(6, "13:30", "14:15"),
    CourseTimeSlot(7, "14:20", "15:05"),
    CourseTimeSlot(8, "15:25", "16:10"),
    CourseTimeSlot(9, "16:15", "17:00"),
    CourseTimeSlot(10, "17:05", "17:45"),
    CourseTimeSlot(11, "18:30", "19:15"),
    CourseTimeSlot(12, "19:20", "20:05")
)
