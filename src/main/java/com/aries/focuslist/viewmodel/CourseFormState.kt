package com.aries.focuslist.viewmodel

import com.aries.focuslist.domain.model.WeekType

/**
 * Defaults give periods 1–2, weeks 1–20; building one throws if CourseColors is empty.
 */
data class CourseFormState(
	val editingCourseId: Long? = null,
	val name: String = "",
	val location: String = "",
	val teacher: String = "",
	val dayOfWeek: Int = 1,
	val startPeriod: Int = 1,
	val endPeriod: Int = 2,
	val startWeek: Int = 1,
	val endWeek: Int = 20,
	val weekType: WeekType = WeekType.EVERY,
	val color: String = CourseColors.first(),
	val note: String = "",
	val error: String? = null,
)
