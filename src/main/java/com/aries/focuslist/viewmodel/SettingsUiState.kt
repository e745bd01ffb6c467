/*
 * Carries the settings values shown on screen, starting as loading with preset durations, reminder
 * switches and course-schedule options.
 */
package com.aries.focuslist.viewmodel

data class SettingsUiState(
    val isLoading: Boolean = true,
    val isDarkMode: Boolean = false,
    val focusDurationMinutes: Int = 25,
    val shortBreakDurationMinutes: Int = 5,
    val longBreakDurationMinutes: Int = 15,
    val autoStartNextRound: Boolean = false,
    val autoEnterRest: Boolean = true,
    val ringReminderEnabled: Boolean = true,
    val vibrationReminderEnabled: Boolean = true,
    val reminderDurationSeconds: Int = 5,
    val keepScreenOnInFocus: Boolean = true,
    val semesterStartDateMillis: Long = 0L,
    val maxCourseWeek: Int = 20,
    val courseReminderEnabled: Boolean = false,
    val courseReminderMinutes: Int = 10,
    val isPrivacyPolicyAccepted: Boolean = false
) {
    /**
     * Reads focusDurationMinutes instead of storing its own value, so the two can never disagree.
     */
    val defaultPomodoroDurationMinutes: Int
        get() = focusDurationMinutes
}
