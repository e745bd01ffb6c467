/*
 * Holds user preferences for timer lengths, reminders, screen behaviour, the course schedule and
 * privacy consent, with a default for every field.
 */
package com.aries.focuslist.domain.model

/**
 * The defaults give a 25-minute focus, a 5-minute short break and a 15-minute long break.
 */
data class SettingsData(
    val isDarkMode: Boolean = false,
    val focusDurationMinutes: Int = 25,
    val shortBreakDurationMinutes: Int = 5,
    val longBreakDurationMinutes: Int = 15,
    val autoStartNextRound: Boolean = false,
    val ringReminderEnabled: Boolean = true,
    val vibrationReminderEnabled: Boolean = true,
    val reminderDurationSeconds: Int = 5,
    val autoEnterRest: Boolean = true,
    val keepScreenOnInFocus: Boolean = true,
    val semesterStartDateMillis: Long = 0L,
    val maxCourseWeek: Int = 20,
    val courseReminderEnabled: Boolean = false,
    val courseReminderMinutes: Int = 10,
    val isPrivacyPolicyAccepted: Boolean = false,
) {
    /**
     * Has no backing field: it always returns focusDurationMinutes, so it changes with that
     * setting.
     */
    val defaultPomodoroDurationMinutes: Int
        get() = focusDurationMinutes
}
