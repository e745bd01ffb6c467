/*
 * Immutable task record holding a title, completion flag, priority, optional due date and pomodoro
 * progress counts.
 */
package com.aries.focuslist.domain.model

/**
 * Status defaults from completed, so completed = true gives COMPLETED and false gives NOT_STARTED
 * unless status is passed explicitly.
 */
data class Task(
    val id: Long,
    val title: String,
    val completed: Boolean,
    val createdAt: Long,
    val priority: TaskPriority = TaskPriority.MEDIUM,
    val dueDateMillis: Long? = null,
    val totalFocusSeconds: Long = 0L,
    val estimatedPomodoros: Int = 4,
    val completedPomodoros: Int = 0,
    val status: TaskStatus = if (completed) TaskStatus.COMPLETED else TaskStatus.NOT_STARTED,
    val note: String = "",
    val completedAtMillis: Long? = null
)
