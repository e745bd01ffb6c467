/*
 * Carries a task id and a focus duration in minutes as one value.
 */
package com.aries.focuslist.viewmodel

data class CourseFocusEvent(
	val taskId: Long,
	val durationMinutes: Int,
)
