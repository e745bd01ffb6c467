package com.aries.focuslist.data.local

/**
 * Priority and status are stored as enum names; unknown values are resolved when mapped.
 */
data class TaskEntity(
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
