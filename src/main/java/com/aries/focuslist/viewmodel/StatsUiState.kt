/*
 * Immutable snapshot of focus, task, plan and course statistics, with durations in seconds. Every
 * field has a default of zero, an empty list or a fixed plan status text, so StatsUiState() alone
 * describes the no-data state.
 */
package com.aries.focuslist.viewmodel

data class StatsUiState(
    val todayFocusSeconds: Int = 0,
    val todayCompletedPomodoros: Int = 0,
    val completedTaskCount: Int = 0,
    val consecutiveFocusDays: Int = 0,
    val thisWeekFocusSeconds: Int = 0,
    val todayInterruptions: Int = 0,
    val thisWeekCompletedTasks: Int = 0,
    val planCompletionRate: Float = 0f,
    val planStatusText: String = "暂无专注计划",
    val recentSevenDays: List<DailyFocusStat> = emptyList(),
    val feelingStats: List<FeelingStat> = emptyList(),
    val topFocusedTasks: List<TaskFocusStat> = emptyList(),
    val thisWeekCourseCount: Int = 0,
    val todayCourseCount: Int = 0,
    val courseReviewTaskCount: Int = 0,
    val courseRelatedFocusSeconds: Int = 0,
    val topFocusedCourses: List<TaskFocusStat> = emptyList()
)
