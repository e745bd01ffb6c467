/*
 * Keeps the settings inputs as raw editable text with defaults, before they are parsed into
 * numbers or dates.
 */
package com.aries.focuslist.viewmodel

data class SettingsFormState(
    val focusDurationText: String = "25",
    val shortBreakDurationText: String = "5",
    val longBreakDurationText: String = "15",
    val semesterStartDateText: String = "",
    val maxCourseWeekText: String = "20"
)
