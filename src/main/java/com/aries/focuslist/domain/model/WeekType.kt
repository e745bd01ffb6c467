/*
 * Course week recurrence choices for addCourse: every week, odd weeks or even weeks.
 */
package com.aries.focuslist.domain.model

enum class WeekType(val label: String) {
    EVERY("每周"),
    ODD("单周"),
    EVEN("双周")
}
