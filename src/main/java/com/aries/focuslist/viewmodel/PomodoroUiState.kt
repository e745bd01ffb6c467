/*
 * Immutable snapshot of the Pomodoro screen: stored settings, timer counters, tasks and pending
 * prompts, plus getters that derive the effective duration, the selected task, the progress
 * fraction and a status label from those fields on each read.
 */
package com.aries.focuslist.viewmodel

import com.aries.focuslist.domain.model.Task
import com.aries.focuslist.domain.model.TaskStatus

data class PomodoroUiState(
    val availableDurations: List<Int> = listOf(15, 25, 45, 60),
    val focusDurationMinutes: Int = 25,
    val shortBreakDurationMinutes: Int = 5,
    val longBreakDurationMinutes: Int = 15,
    val autoStartNextRound: Boolean = false,
    val autoEnterRest: Boolean = true,
    val ringReminderEnabled: Boolean = true,
    val vibrationReminderEnabled: Boolean = true,
    val keepScreenOnInFocus: Boolean = true,
    val currentPhase: PomodoroPhase = PomodoroPhase.FOCUS,
    val selectedMode: FocusModeOption = FocusModeOption.QUICK,
    val customFocusMinutesText: String = "25",
    val currentModeName: String = FocusModeOption.QUICK.label,
    val remainingSeconds: Int = 1500,
    val activeDurationSeconds: Int = 1500,
    val isRunning: Boolean = false,
    val isPaused: Boolean = false,
    val isFinished: Boolean = false,
    val completedFocusCount: Int = 0,
    val todayCompletedPomodoros: Int = 0,
    val tasks: List<Task> = emptyList(),
    val selectedTaskId: Long? = null,
    val sessionStartedAt: Long? = null,
    val interruptionCount: Int = 0,
    val pendingReview: FocusReviewDraft? = null,
    val taskCompletionPrompt: TaskCompletionPrompt? = null,
    val restFinished: Boolean = false
) {
    val selectedDurationMinutes: Int
        get() = when (selectedMode) {
            // Text is parsed and clamped to 1..180, so "300" gives 180 and "abc" falls back to
            // focusDurationMinutes (25 by default).
            FocusModeOption.CUSTOM -> customFocusMinutesText.toIntOrNull()?.coerceIn(1, 180) ?: focusDurationMinutes
            else -> selectedMode.minutes ?: focusDurationMinutes
        }

    val defaultDurationMinutes: Int
        get() = focusDurationMinutes

    val selectedTask: Task?
        get() = tasks.firstOrNull { selectedTaskId != null && it.id == selectedTaskId }

    val focusableTasks: List<Task>
        get() = tasks.filter { it.status != TaskStatus.COMPLETED && !it.completed }

    val elapsedProgress: Float
        get() = if (activeDurationSeconds <= 0) 0f else {
            (1f - remainingSeconds.toFloat() / activeDurationSeconds.toFloat()).coerceIn(0f, 1f)
        }

    val statusLabel: String
        get() = when {
            isRunning -> "${currentPhase.label}进行中"
            isPaused -> "${currentPhase.label}已暂停"
            isFinished -> "${currentPhase.label}已完成"
            else -> "待开始 · ${currentPhase.label}"
        }
}
