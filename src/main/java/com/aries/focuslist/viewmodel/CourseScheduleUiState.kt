/*
 * Holds one immutable snapshot of the course schedule screen; the derived course lists are
 * recomputed from the stored fields on every read, not cached.
 */
package com.aries.focuslist.viewmodel

import com.aries.focuslist.domain.model.Course

data class CourseScheduleUiState(
    val courses: List<Course> = emptyList(),
    val currentWeek: Int = 1,
    val maxWeek: Int = 20,
    val semesterStartDateMillis: Long = 0L,
    val todayDayOfWeek: Int = 1,
    val todayDateText: String = "",
    val todayWeekdayText: String = "",
    val selectedCourse: Course? = null,
    val form: CourseFormState = CourseFormState()
) {
    val visibleCourses: List<Course>
        get() = courses.filter { it.isVisibleInWeek(currentWeek) }

    /**
     * Today's courses, filtered to the current week first, ordered by starting period.
     */
    val todayCourses: List<Course>
        get() = visibleCourses
            .filter { it.dayOfWeek == todayDayOfWeek }
            .sortedBy { it.startPeriod }
}
