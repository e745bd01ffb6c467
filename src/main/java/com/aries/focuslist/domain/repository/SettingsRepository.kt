/*
 * Contract for app settings, where settings streams SettingsData snapshots and each suspend setter
 * writes one field, with durations in minutes.
 */
package com.aries.focuslist.domain.repository

import com.aries.focuslist.domain.model.SettingsData
import kotlinx.coroutines.flow.Flow

interface SettingsRepository {
    val settings: Flow<SettingsData>

    suspend fun setAutoEnterRest(enabled: Boolean)
    suspend fun setCourseReminderEnabled(enabled: Boolean)
    suspend fun setCourseReminderMinutes(minutes: Int)
    suspend fun setDarkMode(enabled: Boolean)
    suspend fun setRingReminderEnabled(enabled: Boolean)
    suspend fun setDefaultPomodoroDuration(minutes: Int)
    suspend fun setShortBreakDuration(minutes: Int)
    suspend fun setLongBreakDuration(minutes: Int)
    /**
     * Reminder length is given in seconds, unlike the other duration setters, which take minutes.
     */
    suspend fun setReminderDurationSeconds(seconds: Int)
    suspend fun setVibrationReminderEnabled(enabled: Boolean)
    suspend fun setKeepScreenOnInFocus(enabled: Boolean)
    suspend fun setAutoStartNextRound(enabled: Boolean)
    suspend fun setFocusDuration(minutes: Int)
    suspend fun setMaxCourseWeek(weeks: Int)
    suspend fun setSemesterStartDateMillis(millis: Long)
    /**
     * Takes no argument, so acceptance can be recorded here but not withdrawn.
     */
    suspend fun acceptPrivacyPolicy()
}
