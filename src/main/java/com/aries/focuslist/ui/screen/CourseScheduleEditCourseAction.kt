/*
 * Callable that passes the captured course's id to the edit callback each time it is invoked.
 */
package com.aries.focuslist.ui.screen

import com.aries.focuslist.domain.model.Course

private class CourseScheduleEditCourseAction(
    private val onEditCourse: (Long) -> Unit,
    private val course: Course
) : () -> Unit {
    override fun invoke() {
        onEditCourse(course.id)
    }
}
