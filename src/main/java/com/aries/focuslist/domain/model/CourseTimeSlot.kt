/*
 * Pairs a lesson period number with its start and end clock times, kept as text.
 */
package com.aries.focuslist.domain.model

data class CourseTimeSlot(
    val period: Int,
    val startTime: String,
    val endTime: String
)
