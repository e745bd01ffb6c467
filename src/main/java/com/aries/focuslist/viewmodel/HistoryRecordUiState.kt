package com.aries.focuslist.viewmodel

import com.aries.focuslist.domain.model.FocusFeeling

/**
 * 单条专注记录在历史列表中的显示数据。
 *
 *  - [taskName] 直接携带关联任务的标题，避免 View 再次查库
 */
data class HistoryRecordUiState(
    val id: Long,
    val completedAt: Long,
    val durationSeconds: Int,
    /** 关联的任务标题；没有关联任务或任务已不存在时为 null */
    val taskName: String?,
    val interruptionCount: Int,
    val feeling: FocusFeeling?,
    val note: String,
    val modeName: String,
    val endedManually: Boolean
)
