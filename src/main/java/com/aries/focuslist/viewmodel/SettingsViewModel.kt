/*
 * Connects a settings screen to a settings repository and a task repository. The persisted
 * settings flow is mirrored into a read-only uiState, and a separate formState holds the raw text
 * of the editable number and date fields. Toggle and single-value setters write straight to the
 * repository in a coroutine, and new values reach uiState only through the collector started in
 * init. Text fields change locally through the on…TextChange handlers and reach storage only when
 * savePomodoroDurations or saveCourseSettings parses, clamps and writes them.
 */
package com.aries.focuslist.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.aries.focuslist.domain.repository.SettingsRepository
import com.aries.focuslist.domain.repository.TaskRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val settingsRepository: SettingsRepository,
    private val taskRepository: TaskRepository
) : ViewModel() {

    /**
     * Only the collector in init writes this state, so every field here reflects the last stored
     * settings rather than anything typed.
     */
    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    /**
     * Holds field text exactly as typed, which can differ from the stored values in uiState until
     * a save succeeds and the repository emits.
     */
    private val _formState = MutableStateFlow(SettingsFormState())
    val formState: StateFlow<SettingsFormState> = _formState.asStateFlow()

    init {
        viewModelScope.launch {
            // Collection lasts for the lifetime of viewModelScope, so every later repository write
            // made by this class comes back through here.
            settingsRepository.settings.collect { settings ->
                // The values stored before this emission, or null on the first one.
                val old = _uiState.value.takeUnless { it.isLoading }
                // old is read before this update, so the form comparison below still sees the
                // previous stored values rather than the ones just copied in.
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        isDarkMode = settings.isDarkMode,
                        focusDurationMinutes = settings.focusDurationMinutes,
                        shortBreakDurationMinutes = settings.shortBreakDurationMinutes,
                        longBreakDurationMinutes = settings.longBreakDurationMinutes,
                        autoStartNextRound = settings.autoStartNextRound,
                        autoEnterRest = settings.autoEnterRest,
                        ringReminderEnabled = settings.ringReminderEnabled,
                        vibrationReminderEnabled = settings.vibrationReminderEnabled,
                        reminderDurationSeconds = settings.reminderDurationSeconds,
                        keepScreenOnInFocus = settings.keepScreenOnInFocus,
                        semesterStartDateMillis = settings.semesterStartDateMillis,
                        maxCourseWeek = settings.maxCourseWeek,
                        courseReminderEnabled = settings.courseReminderEnabled,
                        courseReminderMinutes = settings.courseReminderMinutes,
                        isPrivacyPolicyAccepted = settings.isPrivacyPolicyAccepted
                    )
                }
                // A field's text is replaced only on the first emission or when its own stored
                // value changed, so unsaved text survives emissions caused by unrelated toggles.
                _formState.update {
                    // Example: with stored focus 25, the user types "40" and then flips dark mode.
                    // Focus is unchanged at 25, so "40" is kept, while a stored change to 30 would
                    // replace it with "30".
                    it.copy(
                        focusDurationText = if (old?.focusDurationMinutes == settings.focusDurationMinutes) it.focusDurationText else settings.focusDurationMinutes.toString(),
                        shortBreakDurationText = if (old?.shortBreakDurationMinutes == settings.shortBreakDurationMinutes) it.shortBreakDurationText else settings.shortBreakDurationMinutes.toString(),
                        longBreakDurationText = if (old?.longBreakDurationMinutes == settings.longBreakDurationMinutes) it.longBreakDurationText else settings.longBreakDurationMinutes.toString(),
                        semesterStartDateText = if (old?.semesterStartDateMillis == settings.semesterStartDateMillis) it.semesterStartDateText else formatDateMillis(settings.semesterStartDateMillis),
                        maxCourseWeekText = if (old?.maxCourseWeek == settings.maxCourseWeek) it.maxCourseWeekText else settings.maxCourseWeek.toString()
                    )
                }
            }
        }
    }

    /**
     * Fire-and-forget. The switch shown to the user follows uiState, so it flips only once the
     * repository emits the new value.
     */
    fun setDarkMode(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setDarkMode(enabled)
        }
    }

    fun setDefaultPomodoroDuration(minutes: Int) {
        viewModelScope.launch {
            settingsRepository.setDefaultPomodoroDuration(minutes)
        }
    }

    fun onFocusDurationTextChange(value: String) {
        _formState.update {
            // Non-digits are dropped before truncation, e.g. "12a345" becomes "123", so the text
            // always parses with toIntOrNull unless it is empty.
            it.copy(focusDurationText = value.onlyDigits(maxLength = 3))
        }
    }

    fun onShortBreakDurationTextChange(value: String) {
        _formState.update {
            it.copy(shortBreakDurationText = value.onlyDigits(maxLength = 2))
        }
    }

    fun onLongBreakDurationTextChange(value: String) {
        _formState.update {
            it.copy(longBreakDurationText = value.onlyDigits(maxLength = 3))
        }
    }

    fun onSemesterStartDateTextChange(value: String) {
        _formState.update {
            // Unlike the numeric fields, this text is only length-limited. Whether it is a valid
            // date is decided by parseDateMillis at save time.
            it.copy(semesterStartDateText = value.take(10))
        }
    }

    fun onMaxCourseWeekTextChange(value: String) {
        _formState.update {
            it.copy(maxCourseWeekText = value.onlyDigits(maxLength = 2))
        }
    }

    fun savePomodoroDurations() {
        val state = _formState.value
        // Empty text gives null and that field is skipped. Out-of-range numbers are clamped, e.g.
        // "0" becomes 1 and "999" becomes 180.
        val focusDuration = state.focusDurationText.toIntOrNull()?.coerceIn(1, 180)
        val shortBreakDuration = state.shortBreakDurationText.toIntOrNull()?.coerceIn(1, 60)
        val longBreakDuration = state.longBreakDurationText.toIntOrNull()?.coerceIn(1, 120)

        // The values were read before launching, so edits typed while the writes run do not affect
        // this save. The three writes run one after another.
        viewModelScope.launch {
            // If clamping yields the value already stored, e.g. "0" with 1 stored, the collector
            // sees no change for this field and leaves the text "0" on screen.
            focusDuration?.let { settingsRepository.setFocusDuration(it) }
            shortBreakDuration?.let { settingsRepository.setShortBreakDuration(it) }
            longBreakDuration?.let { settingsRepository.setLongBreakDuration(it) }
        }
    }

    fun setAutoStartNextRound(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setAutoStartNextRound(enabled)
        }
    }

    fun setAutoEnterRest(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setAutoEnterRest(enabled)
        }
    }

    fun setKeepScreenOnInFocus(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setKeepScreenOnInFocus(enabled)
        }
    }

    fun acceptPrivacyPolicy() {
        viewModelScope.launch {
            settingsRepository.acceptPrivacyPolicy()
        }
    }

    fun setRingReminderEnabled(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setRingReminderEnabled(enabled)
        }
    }

    fun setVibrationReminderEnabled(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setVibrationReminderEnabled(enabled)
        }
    }

    fun setReminderDurationSeconds(seconds: Int) {
        viewModelScope.launch {
            settingsRepository.setReminderDurationSeconds(seconds)
        }
    }

    fun saveCourseSettings() {
        val state = _formState.value
        // A null result from parseDateMillis skips only the date write, and the week value is
        // still saved on its own.
        val semesterStartDateMillis = parseDateMillis(state.semesterStartDateText)
        // The text holds at most two digits, so the clamp can only lift "0" or "00" to 1 or cut
        // 31–99 down to 30.
        val maxCourseWeek = state.maxCourseWeekText.toIntOrNull()?.coerceIn(1, 30)

        viewModelScope.launch {
            semesterStartDateMillis?.let { settingsRepository.setSemesterStartDateMillis(it) }
            maxCourseWeek?.let { settingsRepository.setMaxCourseWeek(it) }
        }
    }

    fun setCourseReminderEnabled(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setCourseReminderEnabled(enabled)
        }
    }

    fun setCourseReminderMinutes(minutes: Int) {
        viewModelScope.launch {
            settingsRepository.setCourseReminderMinutes(minutes)
        }
    }

    /**
     * Goes to the task repository and touches neither uiState nor formState.
     */
    fun clearFocusHistory() {
        viewModelScope.launch {
            taskRepository.clearFocusHistory()
        }
    }

    fun clearAllTasks() {
        viewModelScope.launch {
            taskRepository.clearAllTasks()
        }
    }

    // Keeps only digit characters, truncated to maxLength.
    private fun String.onlyDigits(maxLength: Int): String {
        return filter { it.isDigit() }.take(maxLength)
    }
}
