/*
 * Carries a task's id, title, and completed versus estimated pomodoro counts.
 */
package com.aries.focuslist.viewmodel

data class TaskCompletionPrompt(
    val taskId: Long,
    val taskTitle: String,
    val completedPomodoros: Int,
    val estimatedPomodoros: Int
)
