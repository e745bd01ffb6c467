/*
 * Runs a Pomodoro timer for one screen and holds all of its state in a single PomodoroUiState
 * flow. Three collectors started in init copy settings, the task list and today's session count
 * into that state. User actions change it through guarded methods. Focus and break countdowns run
 * in one coroutine that counts toward an elapsedRealtime deadline. When a focus round ends,
 * normally or early, a review draft is stored. saveReview then writes the session to
 * TaskRepository and may ask the user to complete the task.
 */
package com.aries.focuslist.viewmodel

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.aries.focuslist.domain.model.FocusFeeling
import com.aries.focuslist.domain.model.InterruptionReason
import com.aries.focuslist.domain.model.TaskStatus
import com.aries.focuslist.domain.repository.SettingsRepository
import com.aries.focuslist.domain.repository.TaskRepository
import java.util.Calendar
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PomodoroViewModel(
    private val settingsRepository: SettingsRepository,
    private val taskRepository: TaskRepository
) : ViewModel() {
    /**
     * The single state that every public method reads and writes. Most guards check its isRunning
     * and isPaused flags before they change anything.
     */
    private val _uiState = MutableStateFlow(PomodoroUiState())
    val uiState: StateFlow<PomodoroUiState> = _uiState.asStateFlow()
    /**
     * Has no replay, so a collector that subscribes later never sees past completions. The buffer
     * of one lets tryEmit from the ticker succeed while a collector is busy. A second completion
     * before the first is taken is dropped, because tryEmit never suspends.
     */
    private val _timerCompletedEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val timerCompletedEvents: SharedFlow<Unit> = _timerCompletedEvents.asSharedFlow()

    /**
     * startTicker and cancelTimer share these two fields. A null endRealtimeMillis means no
     * countdown is active. It is measured on elapsedRealtime, so changes to the wall clock do not
     * move the deadline.
     */
    private var timerJob: Job? = null
    private var endRealtimeMillis: Long? = null

    init {
        viewModelScope.launch {
            settingsRepository.settings.collect { settings ->
                val current = _uiState.value
                // Read from a snapshot taken before the update. New settings only reset the
                // countdown when it is idle, not paused and no review is open. In every other case
                // the remaining time is left alone.
                val canSyncSelectedDuration = !current.isRunning && !current.isPaused && current.pendingReview == null
                _uiState.update { state ->
                    val nextState = state.copy(
                        focusDurationMinutes = settings.focusDurationMinutes,
                        shortBreakDurationMinutes = settings.shortBreakDurationMinutes,
                        longBreakDurationMinutes = settings.longBreakDurationMinutes,
                        autoStartNextRound = settings.autoStartNextRound,
                        autoEnterRest = settings.autoEnterRest,
                        ringReminderEnabled = settings.ringReminderEnabled,
                        vibrationReminderEnabled = settings.vibrationReminderEnabled,
                        keepScreenOnInFocus = settings.keepScreenOnInFocus,
                        customFocusMinutesText = if (state.customFocusMinutesText.isBlank()) {
                            // Seeds the custom field only when it is blank, so text the user has
                            // typed is never overwritten by a settings emission.
                            settings.focusDurationMinutes.toString()
                        } else {
                            state.customFocusMinutesText
                        }
                    )
                    // Recomputes the time from the updated state's selectedDurationMinutes, and
                    // only in the focus phase. A break that is waiting keeps its own length.
                    if (canSyncSelectedDuration && nextState.currentPhase == PomodoroPhase.FOCUS) {
                        val selectedDuration = nextState.selectedDurationMinutes
                        nextState.copy(
                            remainingSeconds = selectedDuration * 60,
                            activeDurationSeconds = selectedDuration * 60,
                            isFinished = false
                        )
                    } else {
                        nextState
                    }
                }
            }
        }

        viewModelScope.launch {
            taskRepository.tasks.collect { tasks ->
                _uiState.update { state ->
                    val selectedTaskAvailable = tasks.any {
                        // Keeps the selection only while that task still exists and is not
                        // finished, checked by both its status and its completed flag. A deleted
                        // or completed task clears the selection to null.
                        it.id == state.selectedTaskId &&
                            it.status != TaskStatus.COMPLETED &&
                            !it.completed
                    }
                    state.copy(
                        tasks = tasks,
                        selectedTaskId = state.selectedTaskId.takeIf { selectedTaskAvailable }
                    )
                }
            }
        }

        viewModelScope.launch {
            taskRepository.focusSessions.collect { sessions ->
                val (start, end) = todayRange()
                // `until` makes the range half-open. A session completed exactly at the next
                // midnight counts for tomorrow.
                val todayCount = sessions.count { it.completedAt in start until end }
                _uiState.update { it.copy(todayCompletedPomodoros = todayCount) }
            }
        }
    }

    /**
     * Blocked only while running, so the task can still be changed while paused. The session then
     * records the new task.
     */
    fun selectTask(taskId: Long?) {
        if (_uiState.value.isRunning) return
        _uiState.update { it.copy(selectedTaskId = taskId) }
    }

    fun selectDuration(minutes: Int) {
        if (_uiState.value.isRunning) return
        // Matches a preset by its minutes and falls back to CUSTOM. For example, 40 with no
        // 40-minute preset selects CUSTOM, and then sets the text to "40". selectFocusMode cancels
        // the timer, so this also drops a paused countdown.
        selectFocusMode(FocusModeOption.entries.firstOrNull { it.minutes == minutes } ?: FocusModeOption.CUSTOM)
        if (_uiState.value.selectedMode == FocusModeOption.CUSTOM) {
            updateCustomFocusMinutes(minutes.toString())
        }
    }

    fun selectFocusMode(mode: FocusModeOption) {
        if (_uiState.value.isRunning) return
        cancelTimer()
        _uiState.update { state ->
            val durationMinutes = mode.minutes ?: state.customFocusMinutesText
                .toIntOrNull()
                ?.coerceIn(1, 180)
                ?: state.focusDurationMinutes
            state.copy(
                currentPhase = PomodoroPhase.FOCUS,
                selectedMode = mode,
                currentModeName = mode.label,
                remainingSeconds = durationMinutes * 60,
                activeDurationSeconds = durationMinutes * 60,
                isRunning = false,
                isPaused = false,
                isFinished = false,
                pendingReview = null,
                restFinished = false
            )
        }
    }

    fun updateCustomFocusMinutes(value: String) {
        if (_uiState.value.isRunning) return
        // Keeps only the first three digits. "12a345" becomes "123", which is 123 minutes. The
        // text stores the unclamped digits, while the countdown uses the clamped value.
        val digits = value.filter { it.isDigit() }.take(3)
        _uiState.update { state ->
            val minutes = digits.toIntOrNull()?.coerceIn(1, 180) ?: state.focusDurationMinutes
            // Only isRunning is guarded. A paused countdown or an open review keeps its flags, but
            // its remaining time is replaced.
            state.copy(
                selectedMode = FocusModeOption.CUSTOM,
                customFocusMinutesText = digits,
                currentModeName = FocusModeOption.CUSTOM.label,
                remainingSeconds = minutes * 60,
                activeDurationSeconds = minutes * 60
            )
        }
    }

    fun setRingReminderEnabled(enabled: Boolean) {
        // Only writes the setting. The visible state changes when the settings collector in init
        // receives the new value.
        viewModelScope.launch {
            settingsRepository.setRingReminderEnabled(enabled)
        }
    }

    fun setVibrationReminderEnabled(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setVibrationReminderEnabled(enabled)
        }
    }

    fun setAutoEnterRest(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setAutoEnterRest(enabled)
        }
    }

    fun start() {
        if (_uiState.value.isRunning || _uiState.value.isPaused) return
        startPreparedFocus()
    }

    /**
     * Rejected while running or paused, so a paused round has to be resumed or reset first.
     */
    fun startPreparedFocus() {
        if (_uiState.value.isRunning || _uiState.value.isPaused) return
        // The start is taken on the wall clock. It becomes sessionStartedAt, which
        // recordInterruption and the review draft use. The countdown itself uses elapsedRealtime.
        val startedAt = System.currentTimeMillis()
        val duration = _uiState.value.selectedDurationMinutes * 60
        _uiState.update { state ->
            state.copy(
                currentPhase = PomodoroPhase.FOCUS,
                currentModeName = state.selectedMode.label,
                remainingSeconds = duration,
                activeDurationSeconds = duration,
                isRunning = true,
                isPaused = false,
                isFinished = false,
                sessionStartedAt = startedAt,
                interruptionCount = 0,
                pendingReview = null,
                restFinished = false
            )
        }
        // Starts the countdown only after the state says running. The first tick then writes over
        // a state that is already consistent.
        startTicker(duration)
    }

    fun pause() {
        // cancelTimer clears the deadline, and remainingSeconds keeps the last whole-second tick.
        // That value can be up to 250 ms old and is rounded down, so resume continues from that
        // floor.
        if (!_uiState.value.isRunning) return
        cancelTimer()
        _uiState.update { it.copy(isRunning = false, isPaused = true) }
    }

    fun resume() {
        if (!_uiState.value.isPaused) return
        _uiState.update { it.copy(isRunning = true, isPaused = false, isFinished = false) }
        // Reads remainingSeconds after the update and builds a new deadline from it.
        startTicker(_uiState.value.remainingSeconds)
    }

    fun reset() {
        cancelTimer()
        _uiState.update { state ->
            val duration = when (state.currentPhase) {
                PomodoroPhase.FOCUS -> state.selectedDurationMinutes
                PomodoroPhase.LONG_BREAK -> state.longBreakDurationMinutes
                else -> state.shortBreakDurationMinutes
            } * 60
            // Clears sessionStartedAt, so any later recordInterruption call returns without
            // recording until the next start.
            state.copy(
                remainingSeconds = duration,
                activeDurationSeconds = duration,
                isRunning = false,
                isPaused = false,
                restFinished = false,
                isFinished = false,
                pendingReview = null,
                sessionStartedAt = null,
                interruptionCount = 0
            )
        }
    }

    fun endFocusEarly() {
        val state = _uiState.value
        // Outside a focus round, ending early simply resets the break and records nothing.
        if (state.currentPhase != PomodoroPhase.FOCUS) {
            reset()
            return
        }

        cancelTimer()
        // Elapsed time with a floor of one minute. A 25-minute round ended after 20 s gives 1500 -
        // 1480 = 20, which is raised to 60.
        val actualDuration = (state.activeDurationSeconds - state.remainingSeconds).coerceAtLeast(60)
        createReviewDraft(
            state = state,
            durationSeconds = actualDuration,
            completedAt = System.currentTimeMillis(),
            endedManually = true
        )
    }

    fun recordInterruption(reason: InterruptionReason) {
        val state = _uiState.value
        // Works only while a session start time exists. startPreparedFocus sets it, and reset and
        // a completed saveReview clear it.
        val sessionStartedAt = state.sessionStartedAt ?: return
        val occurredAt = System.currentTimeMillis()
        // The count rises at once, while the repository write runs asynchronously. The task id
        // comes from the snapshot taken at the call.
        _uiState.update { it.copy(interruptionCount = it.interruptionCount + 1) }
        viewModelScope.launch {
            taskRepository.recordFocusInterruption(
                sessionStartedAt = sessionStartedAt,
                taskId = state.selectedTaskId,
                reason = reason,
                occurredAt = occurredAt
            )
        }
    }

    fun saveReview(feeling: FocusFeeling, note: String) {
        val state = _uiState.value
        val pendingReview = state.pendingReview ?: return
        // Resolves the task from the current list before any async work, so the prompt check uses
        // that snapshot.
        val task = state.tasks.firstOrNull { it.id == pendingReview.taskId }
        // Cleared before the save, so a second tap finds no review and stores nothing twice.
        _uiState.update { it.copy(pendingReview = null) }
        viewModelScope.launch {
            taskRepository.addFocusSession(
                taskId = pendingReview.taskId,
                durationSeconds = pendingReview.durationSeconds,
                completedAt = pendingReview.completedAt,
                startedAt = pendingReview.startedAt,
                interruptionCount = pendingReview.interruptionCount,
                feeling = feeling,
                note = note.trim(),
                modeName = pendingReview.modeName,
                endedManually = pendingReview.endedManually
            )
            // Prompts when the count after this session reaches the estimate. For example, 3 of 4
            // done plus this one gives 4 >= 4, so the prompt shows. A task that is not in the list
            // gives no prompt.
            val promptedTask = task?.let { matchedTask ->
                val nextCompletedPomodoros = matchedTask.completedPomodoros + 1
                val shouldPrompt = !matchedTask.completed &&
                    matchedTask.status != TaskStatus.COMPLETED &&
                    nextCompletedPomodoros >= matchedTask.estimatedPomodoros
                if (shouldPrompt) {
                    TaskCompletionPrompt(
                        taskId = matchedTask.id,
                        taskTitle = matchedTask.title,
                        completedPomodoros = nextCompletedPomodoros,
                        estimatedPomodoros = matchedTask.estimatedPomodoros
                    )
                } else {
                    null
                }
            }
            // The counters change locally right away. The focusSessions collector later overwrites
            // todayCompletedPomodoros with the repository's own count.
            _uiState.update {
                it.copy(
                    completedFocusCount = it.completedFocusCount + 1,
                    todayCompletedPomodoros = it.todayCompletedPomodoros + 1,
                    taskCompletionPrompt = promptedTask,
                    sessionStartedAt = null,
                    interruptionCount = 0
                )
            }
        }
    }

    fun markPromptTaskCompleted() {
        val prompt = _uiState.value.taskCompletionPrompt ?: return
        viewModelScope.launch {
            // The prompt closes only after the repository call returns. Until then the prompt
            // stays visible.
            taskRepository.updateTaskCompleted(prompt.taskId, true)
            dismissTaskCompletionPrompt()
        }
    }

    fun dismissTaskCompletionPrompt() {
        _uiState.update { it.copy(taskCompletionPrompt = null) }
    }

    /**
     * Leaves pendingReview and sessionStartedAt as they are, so a review that is still open stays
     * available during the break.
     */
    fun startRest(longRest: Boolean = false) {
        cancelTimer()
        val minutes = if (longRest) {
            _uiState.value.longBreakDurationMinutes
        } else {
            _uiState.value.shortBreakDurationMinutes
        }
        val phase = if (longRest) PomodoroPhase.LONG_BREAK else PomodoroPhase.SHORT_BREAK
        val duration = minutes * 60
        _uiState.update {
            it.copy(
                restFinished = false,
                isFinished = false,
                isRunning = true,
                isPaused = false,
                currentPhase = phase,
                remainingSeconds = duration,
                activeDurationSeconds = duration
            )
        }
        startTicker(duration)
    }

    fun skipRest() {
        cancelTimer()
        prepareNextFocus()
    }

    fun extendRestByFiveMinutes() {
        val state = _uiState.value
        // Works only during a break. After a break ends, handlePhaseCompleted sets the phase back
        // to FOCUS, so a later call does nothing. For example, 40 s left becomes 340 s, and the
        // ticker restarts from there.
        if (state.currentPhase == PomodoroPhase.FOCUS) return
        val addedSeconds = 5 * 60
        val next = state.remainingSeconds + addedSeconds
        _uiState.update {
            it.copy(
                restFinished = false,
                isRunning = true,
                isPaused = false,
                remainingSeconds = next,
                activeDurationSeconds = it.activeDurationSeconds + addedSeconds
            )
        }
        startTicker(next)
    }

    /**
     * Clears any open review but keeps sessionStartedAt.
     */
    fun prepareNextFocus() {
        cancelTimer()
        _uiState.update {
            val duration = it.selectedDurationMinutes * 60
            it.copy(
                currentPhase = PomodoroPhase.FOCUS,
                restFinished = false,
                isFinished = false,
                isRunning = false,
                isPaused = false,
                remainingSeconds = duration,
                activeDurationSeconds = duration,
                pendingReview = null
            )
        }
    }

    /**
     * Every tick recomputes the time left from the fixed deadline, so late wakeups never add
     * drift. Integer division rounds down, so 1499.9 s left shows as 1499.
     */
    private fun startTicker(initialRemainingSeconds: Int) {
        cancelTimer()
        endRealtimeMillis = SystemClock.elapsedRealtime() + initialRemainingSeconds * 1000L
        timerJob = viewModelScope.launch {
            // Also stops when cancelTimer clears the deadline, even before the cancelled job's
            // delay returns.
            while (endRealtimeMillis != null) {
                val currentEndRealtimeMillis = endRealtimeMillis ?: break
                val remaining = ((currentEndRealtimeMillis - SystemClock.elapsedRealtime()) / 1000L).toInt().coerceAtLeast(0)
                _uiState.update { it.copy(remainingSeconds = remaining) }
                if (remaining <= 0) {
                    // The deadline is cleared before completion is handled, so the loop cannot
                    // fire handlePhaseCompleted twice.
                    endRealtimeMillis = null
                    handlePhaseCompleted()
                    break
                }
                delay(250)
            }
        }
    }

    /**
     * A finished focus round becomes a review draft that uses the full active duration. A finished
     * break returns to the focus phase with restFinished set. Both cases emit one completion
     * event.
     */
    private suspend fun handlePhaseCompleted() {
        val state = _uiState.value
        val completedAt = System.currentTimeMillis()
        if (state.currentPhase == PomodoroPhase.FOCUS) {
            createReviewDraft(
                state = state,
                durationSeconds = state.activeDurationSeconds,
                completedAt = completedAt,
                endedManually = false
            )
            _timerCompletedEvents.tryEmit(Unit)
        } else {
            _uiState.update {
                it.copy(
                    isRunning = false,
                    isPaused = false,
                    isFinished = true,
                    restFinished = true,
                    currentPhase = PomodoroPhase.FOCUS,
                    remainingSeconds = it.selectedDurationMinutes * 60,
                    activeDurationSeconds = it.selectedDurationMinutes * 60
                )
            }
            _timerCompletedEvents.tryEmit(Unit)
        }
    }

    private fun createReviewDraft(
        state: PomodoroUiState,
        durationSeconds: Int,
        completedAt: Long,
        endedManually: Boolean
    ) {
        // Falls back to counting back from the end. A 1500 s round ending at time T gets a start
        // of T minus 1,500,000 ms.
        val startedAt = state.sessionStartedAt ?: (completedAt - durationSeconds * 1000L)
        // The draft fields come from the passed snapshot, while the copy is built on the latest
        // state. The countdown is refilled to the selected duration so the next round is ready.
        _uiState.update { current ->
            current.copy(
                isRunning = false,
                isPaused = false,
                isFinished = true,
                remainingSeconds = state.selectedDurationMinutes * 60,
                activeDurationSeconds = state.selectedDurationMinutes * 60,
                pendingReview = FocusReviewDraft(
                    startedAt = startedAt,
                    completedAt = completedAt,
                    durationSeconds = durationSeconds,
                    taskId = state.selectedTaskId,
                    taskName = state.selectedTask?.title,
                    interruptionCount = state.interruptionCount,
                    modeName = state.currentModeName,
                    endedManually = endedManually
                )
            )
        }
    }

    private fun todayRange(): Pair<Long, Long> {
        // Takes local midnight in the default time zone. Adding one calendar day handles days that
        // are 23 or 25 hours long.
        val calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val start = calendar.timeInMillis
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        return start to calendar.timeInMillis
    }

    /**
     * Every path that starts or stops a countdown calls this first, so at most one ticker job is
     * active at a time.
     */
    private fun cancelTimer() {
        timerJob?.cancel()
        timerJob = null
        endRealtimeMillis = null
    }

    override fun onCleared() {
        // Stops the ticker and clears its deadline before the ViewModel is released.
        cancelTimer()
        super.onCleared()
    }
}
