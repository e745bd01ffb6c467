/*
 * Implements SettingsRepository by forwarding every call to SettingsPreferences, with no
 * validation, clamping or caching added here. Reads go through the single settings flow, and each
 * setter is a suspend call that passes its argument on unchanged. Any range checks or defaults for
 * these values therefore depend wholly on SettingsPreferences.
 */
package com.aries.focuslist.data.repository

import com.aries.focuslist.data.preferences.SettingsPreferences
import com.aries.focuslist.domain.model.SettingsData
import com.aries.focuslist.domain.repository.SettingsRepository
import kotlinx.coroutines.flow.Flow

class DefaultSettingsRepository(
    private val settingsPreferences: SettingsPreferences
) : SettingsRepository {
    /**
     * This is the preferences flow itself, not a copy, so collectors get exactly what
     * SettingsPreferences emits.
     */
    override val settings: Flow<SettingsData> = settingsPreferences.settingsFlow

    override suspend fun setDarkMode(enabled: Boolean) { settingsPreferences.setDarkMode(enabled) }

    /**
     * This forwards to setDefaultDuration, which is a different preferences call from
     * setFocusDuration below.
     */
    override suspend fun setDefaultPomodoroDuration(minutes: Int) { settingsPreferences.setDefaultDuration(minutes) }

    override suspend fun setFocusDuration(minutes: Int) { settingsPreferences.setFocusDuration(minutes) }

    override suspend fun setShortBreakDuration(minutes: Int) { settingsPreferences.setShortBreakDuration(minutes) }

    override suspend fun setLongBreakDuration(minutes: Int) { settingsPreferences.setLongBreakDuration(minutes) }

    override suspend fun setAutoStartNextRound(enabled: Boolean) { settingsPreferences.setAutoStartNextRound(enabled) }

    override suspend fun setAutoEnterRest(enabled: Boolean) { settingsPreferences.setAutoEnterRest(enabled) }

    override suspend fun setKeepScreenOnInFocus(enabled: Boolean) { settingsPreferences.setKeepScreenOnInFocus(enabled) }

    override suspend fun setRingReminderEnabled(enabled: Boolean) { settingsPreferences.setRingReminderEnabled(enabled) }

    override suspend fun setVibrationReminderEnabled(enabled: Boolean) { settingsPreferences.setVibrationReminderEnabled(enabled) }

    /**
     * The value stays in seconds and is not converted to minutes like the duration setters above.
     */
    override suspend fun setReminderDurationSeconds(seconds: Int) { settingsPreferences.setReminderDurationSeconds(seconds) }

    /**
     * The timestamp is passed through as given, with no rounding to the start of a day.
     */
    override suspend fun setSemesterStartDateMillis(millis: Long) { settingsPreferences.setSemesterStartDateMillis(millis) }

    override suspend fun setMaxCourseWeek(weeks: Int) { settingsPreferences.setMaxCourseWeek(weeks) }

    override suspend fun setCourseReminderEnabled(enabled: Boolean) { settingsPreferences.setCourseReminderEnabled(enabled) }

    override suspend fun setCourseReminderMinutes(minutes: Int) { settingsPreferences.setCourseReminderMinutes(minutes) }

    /**
     * This takes no argument, so the repository can only record acceptance and cannot withdraw it.
     */
    override suspend fun acceptPrivacyPolicy() { settingsPreferences.acceptPrivacyPolicy() }
}
