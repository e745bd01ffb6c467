/*
 * Stores the app's settings in a Preferences DataStore and exposes them as a stream of
 * SettingsData objects. Reads go through settingsFlow, which turns each stored snapshot into a
 * SettingsData and fills a default for every missing key. Writes go through suspend setters, and
 * each one runs a single DataStore edit. Most numeric setters clamp their value to a fixed range
 * before storing it. The focus duration is written under two keys, and reads prefer the newer key,
 * so both paths rely on the key constants in the companion object.
 */
package com.aries.focuslist.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.aries.focuslist.domain.model.SettingsData
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/** The app's one settings DataStore, file settings.preferences_pb. */
internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/**
 * All instances read and write through the same Context.dataStore property, so every instance sees
 * one shared store.
 */
class SettingsPreferences(private val context: Context) {

    // Each collection follows the stored data and emits a new SettingsData whenever the stored
    // preferences change.
    val settingsFlow: Flow<SettingsData> = context.dataStore.data
        .catch { exception ->
            if (exception is IOException) {
                // A read failure on the file becomes an empty snapshot, so collectors get a
                // SettingsData made only of defaults (for example dark mode off and 25 focus
                // minutes) instead of an error.
                emit(emptyPreferences())
            } else {
                // Any exception other than IOException is rethrown and reaches the collector.
                throw exception
            }
        }
        .map { preferences ->
            val legacyFocusDuration = preferences[KEY_DEFAULT_DURATION] ?: 25
            // Focus duration falls back from focus_duration_minutes to default_duration_minutes
            // and then to 25. If only the older key holds 40, the result is 40. If neither key is
            // set, the result is 25.
            SettingsData(isDarkMode = preferences[KEY_DARK_MODE] ?: false,
                focusDurationMinutes = preferences[KEY_FOCUS_DURATION]
                    ?: legacyFocusDuration,
                shortBreakDurationMinutes = preferences[KEY_SHORT_BREAK_DURATION]
                    ?: 5,
                longBreakDurationMinutes = preferences[KEY_LONG_BREAK_DURATION]
                    ?: 15,
                autoStartNextRound = preferences[KEY_AUTO_START_NEXT_ROUND] ?: false,
                ringReminderEnabled = preferences[KEY_RING_REMINDER_ENABLED] ?: true,
                vibrationReminderEnabled = preferences[KEY_VIBRATION_REMINDER_ENABLED]
                    ?: true,
                reminderDurationSeconds = preferences[KEY_REMINDER_DURATION_SECONDS]
                    ?: 5,
                autoEnterRest = preferences[KEY_AUTO_ENTER_REST] ?: true,
                keepScreenOnInFocus = preferences[KEY_KEEP_SCREEN_ON_IN_FOCUS]
                    ?: true,
                semesterStartDateMillis = preferences[KEY_SEMESTER_START_DATE_MILLIS]
                    ?: 0L,
                maxCourseWeek = preferences[KEY_MAX_COURSE_WEEK] ?: 20,
                courseReminderEnabled = preferences[KEY_COURSE_REMINDER_ENABLED]
                    ?: false,
                courseReminderMinutes = preferences[KEY_COURSE_REMINDER_MINUTES]
                    ?: 10,
                isPrivacyPolicyAccepted = preferences[KEY_PRIVACY_POLICY_ACCEPTED]
                    ?: false)
        }

    suspend fun setDarkMode(enabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[KEY_DARK_MODE] = enabled
        }
    }

    // Delegates to setFocusDuration, so it gets the same clamping and writes both duration keys.
    suspend fun setDefaultDuration(minutes: Int) {
        setFocusDuration(minutes)
    }

    suspend fun setFocusDuration(minutes: Int) {
        // Clamps to 1..180 before either key is written. For example, 0 becomes 1 and 240 becomes
        // 180.
        context.dataStore.edit { preferences ->
            val safeMinutes = minutes.coerceIn(1, 180)
            // Both keys are set inside one edit, so they change together. A reader of the older
            // key sees the same value that settingsFlow reports.
            preferences[KEY_DEFAULT_DURATION] = safeMinutes
            preferences[KEY_FOCUS_DURATION] = safeMinutes
        }
    }

    // Clamps to 1..60 minutes. For example, 90 is stored as 60.
    suspend fun setShortBreakDuration(minutes: Int) {
        context.dataStore.edit { preferences ->
            preferences[KEY_SHORT_BREAK_DURATION] = minutes.coerceIn(1, 60)
        }
    }

    // Clamps to 1..120 minutes.
    suspend fun setLongBreakDuration(minutes: Int) {
        context.dataStore.edit { preferences ->
            preferences[KEY_LONG_BREAK_DURATION] = minutes.coerceIn(1, 120)
        }
    }

    suspend fun setAutoStartNextRound(enabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[KEY_AUTO_START_NEXT_ROUND] = enabled
        }
    }

    suspend fun setAutoEnterRest(enabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[KEY_AUTO_ENTER_REST] = enabled
        }
    }

    suspend fun setKeepScreenOnInFocus(enabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[KEY_KEEP_SCREEN_ON_IN_FOCUS] = enabled
        }
    }

    suspend fun setRingReminderEnabled(enabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[KEY_RING_REMINDER_ENABLED] = enabled
        }
    }

    suspend fun setVibrationReminderEnabled(enabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[KEY_VIBRATION_REMINDER_ENABLED] = enabled
        }
    }

    // Clamps to 1..30 seconds. For example, 0 is stored as 1.
    suspend fun setReminderDurationSeconds(seconds: Int) {
        context.dataStore.edit { preferences ->
            preferences[KEY_REMINDER_DURATION_SECONDS] = seconds.coerceIn(1, 30)
        }
    }

    // Stores the value with no range check, unlike the numeric setters around it.
    suspend fun setSemesterStartDateMillis(millis: Long) {
        context.dataStore.edit { preferences ->
            preferences[KEY_SEMESTER_START_DATE_MILLIS] = millis
        }
    }

    // Clamps to 1..30 weeks, while an unset key reads as 20.
    suspend fun setMaxCourseWeek(weeks: Int) {
        context.dataStore.edit { preferences ->
            preferences[KEY_MAX_COURSE_WEEK] = weeks.coerceIn(1, 30)
        }
    }

    suspend fun setCourseReminderEnabled(enabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[KEY_COURSE_REMINDER_ENABLED] = enabled
        }
    }

    // Clamps to 1..120 minutes before the reminder lead time is stored.
    suspend fun setCourseReminderMinutes(minutes: Int) {
        context.dataStore.edit { preferences ->
            preferences[KEY_COURSE_REMINDER_MINUTES] = minutes.coerceIn(1, 120)
        }
    }

    // Only ever writes true. No method in this class sets the flag back to false.
    suspend fun acceptPrivacyPolicy() {
        context.dataStore.edit { preferences ->
            preferences[KEY_PRIVACY_POLICY_ACCEPTED] = true
        }
    }

    // The string names are the keys stored on disk. If a name is renamed, values saved under the
    // old name stop being read, and settingsFlow falls back to defaults.
    companion object {
        private val KEY_DARK_MODE = booleanPreferencesKey("dark_mode")
        /**
         * Read only as the fallback for focus duration, and still written by setFocusDuration.
         */
        private val KEY_DEFAULT_DURATION = intPreferencesKey("default_duration_minutes")
        private val KEY_FOCUS_DURATION = intPreferencesKey("focus_duration_minutes")
        private val KEY_SHORT_BREAK_DURATION = intPreferencesKey("short_break_duration_minutes")
        private val KEY_LONG_BREAK_DURATION = intPreferencesKey("long_break_duration_minutes")
        private val KEY_AUTO_START_NEXT_ROUND = booleanPreferencesKey("auto_start_next_round")
        private val KEY_AUTO_ENTER_REST = booleanPreferencesKey("auto_enter_rest")
        private val KEY_KEEP_SCREEN_ON_IN_FOCUS = booleanPreferencesKey("keep_screen_on_in_focus")
        private val KEY_RING_REMINDER_ENABLED = booleanPreferencesKey("ring_reminder_enabled")
        private val KEY_VIBRATION_REMINDER_ENABLED = booleanPreferencesKey("vibration_reminder_enabled")
        private val KEY_REMINDER_DURATION_SECONDS = intPreferencesKey("reminder_duration_seconds")
        private val KEY_SEMESTER_START_DATE_MILLIS = longPreferencesKey("semester_start_date_millis")
        private val KEY_MAX_COURSE_WEEK = intPreferencesKey("max_course_week")
        private val KEY_COURSE_REMINDER_ENABLED = booleanPreferencesKey("course_reminder_enabled")
        private val KEY_COURSE_REMINDER_MINUTES = intPreferencesKey("course_reminder_minutes")
        private val KEY_PRIVACY_POLICY_ACCEPTED = booleanPreferencesKey("privacy_policy_accepted")
    }
}
