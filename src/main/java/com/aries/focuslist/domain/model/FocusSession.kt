/*
 * Records one finished focus session, with its interruptions, feeling, note and mode.
 */
package com.aries.focuslist.domain.model

/**
 * With durationSeconds 1500, startedAt defaults to completedAt minus 1,500,000 (seconds times
 * 1000); the 1000L keeps that product a Long.
 */
data class FocusSession(
    val id: Long,
    val taskId: Long?,
    val durationSeconds: Int,
    val completedAt: Long,
    val startedAt: Long = completedAt - durationSeconds * 1000L,
    val interruptionCount: Int = 0,
    val feeling: FocusFeeling? = null,
    val note: String = "",
    val modeName: String = "快速专注",
    val endedManually: Boolean = false,
)
