package com.aries.focuslist.data.local

import com.aries.focuslist.domain.model.Task
import com.aries.focuslist.domain.model.TaskPriority
import com.aries.focuslist.domain.model.TaskStatus

/**
 * An unknown priority name becomes MEDIUM instead of throwing, because valueOf is case-sensitive
 * and exact, so "high" falls back too.
 */
fun TaskEntity.asExternalModel(): Task = Task(
    id = id,
    title = title,
    completed = completed,
    createdAt = createdAt,
    priority = runCatching { TaskPriority.valueOf(priority) }.getOrDefault(TaskPriority.MEDIUM),
    dueDateMillis = dueDateMillis,
    totalFocusSeconds = totalFocusSeconds,
    estimatedPomodoros = estimatedPomodoros,
    completedPomodoros = completedPomodoros,
    // Unknown stored status falls back to the completed flag
    status = runCatching { TaskStatus.valueOf(status) }.getOrDefault(
        if (completed) TaskStatus.COMPLETED else TaskStatus.NOT_STARTED
    ),
    note = note,
    completedAtMillis = completedAtMillis
)
