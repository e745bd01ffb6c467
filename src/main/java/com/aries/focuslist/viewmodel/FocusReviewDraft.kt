package com.aries.focuslist.viewmodel

/**
 * 专注结束后的回顾草稿。
 */
data class FocusReviewDraft(
    val startedAt: Long,
    val completedAt: Long,
    /** 本次专注时长（秒） */
    val durationSeconds: Int,
    val taskId: Long?,
    val taskName: String?,
    val interruptionCount: Int,
    val modeName: String,
    /** 是否手动结束 */
    val endedManually: Boolean
)
