package com.aries.focuslist.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Priority and status are stored as enum names; unknown values are resolved when mapped.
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
