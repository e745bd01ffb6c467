package com.aries.focuslist.viewmodel

import com.aries.focuslist.domain.model.FocusPlan
import com.aries.focuslist.domain.model.Task

/**
 * 仪表盘状态。
 */
data class DashboardUiState(
    val todayFocusSeconds: Int = 0,
    val todayCompletedPomodoros: Int = 0,
    val todayCompletedTasks: Int = 0,
    val consecutiveFocusDays: Int = 0,
    val recommendedTask: Task? = null,
    val currentPlan: FocusPlan? = null,
    val planProgress: Float = 0f,
    val planStatusText: String = "暂无专注计划",
    val todayStatusText: String = "今天还未开始专注",
    /** 当日课程数 */
    val todayCourseCount: Int = 0,
    /** 下一节课程的名称 */
    val nextCourseName: String? = null,
    val nextCourseTime: String? = null,
    val planNameDraft: String = "",
    val planMinutesDraft: String = "120",
    val planPomodorosDraft: String = "4",
    val planPeriodDays: Int = 30
)
