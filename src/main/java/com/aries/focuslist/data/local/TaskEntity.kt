/*
 * Defines the Room row for the "tasks" table and converts it into the domain Task. Priority and
 * status are stored as enum-name strings and parsed back when read, so a row with an unrecognised
 * name still loads.
 */
package com.aries.focuslist.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.aries.focuslist.domain.model.Task
import com.aries.focuslist.domain.model.TaskPriority
import com.aries.focuslist.domain.model.TaskStatus

/**
 * Leaving id at 0L lets Room assign the key on insert. The priority and status defaults match the
 * names MEDIUM and NOT_STARTED.
 */
@Entity(tableName = "tasks")
data class TaskEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val title: String,
    val completed: Boolean = false,
    val createdAt: Long,
    val priority: String = "MEDIUM",
    val dueDateMillis: Long? = null,
    val totalFocusSeconds: Long = 0L,
    val estimatedPomodoros: Int = 4,
    val completedPomodoros: Int = 0,
    val status: String = "NOT_STARTED",
    val note: String = "",
    val completedAtMillis: Long? = null
)

/**
 * Copies every column as it is except priority, which falls back to MEDIUM when the stored text
 * matches no TaskPriority name.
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
