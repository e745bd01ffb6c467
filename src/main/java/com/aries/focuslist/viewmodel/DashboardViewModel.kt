/*
 * Builds the home-screen summary by combining the task, focus-session, current-plan, course and
 * settings flows from two repositories into one DashboardUiState, exposed as a read-only
 * StateFlow. On every emission, buildDashboard reads the device clock again, so "today", the
 * current week and the current course follow the moment of recomputation. The plan form drafts
 * live in the same state. The collector carries them across rebuilds, and savePlan normalizes them
 * and writes through the repository, whose currentPlan flow then triggers another rebuild.
 */
package com.aries.focuslist.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.aries.focuslist.domain.model.Course
import com.aries.focuslist.domain.model.FocusPlan
import com.aries.focuslist.domain.model.FocusSession
import com.aries.focuslist.domain.model.Task
import com.aries.focuslist.domain.model.TaskPriority
import com.aries.focuslist.domain.model.TaskStatus
import com.aries.focuslist.domain.repository.SettingsRepository
import com.aries.focuslist.domain.repository.TaskRepository
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 首页状态管理器。
 *
 * 首页需要同时汇总任务、番茄钟、专注计划、课表和设置数据。ViewModel
 * 负责把这些数据整理成页面需要的摘要。
 */
class DashboardViewModel(
    private val taskRepository: TaskRepository,
    private val settingsRepository: SettingsRepository
) : ViewModel() {
    /**
     * Both the collector and the form handlers write here through update, which recomputes from
     * the latest value, so a keystroke that lands during a rebuild is kept.
     */
    private val _uiState = MutableStateFlow(DashboardUiState())
    val uiState: StateFlow<DashboardUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // combine 会在任务、番茄钟、计划、课表或设置任一变化时重新生成首页。
            combine(
                taskRepository.tasks,
                taskRepository.focusSessions,
                taskRepository.currentPlan,
                taskRepository.courses,
                settingsRepository.settings
            ) { tasks, sessions, plan, courses, settings ->
                val currentWeek = calculateCurrentWeek(settings.semesterStartDateMillis, settings.maxCourseWeek)
                // The week is derived before building because course visibility depends on it.
                buildDashboard(tasks, sessions, plan, courses, currentWeek)
            }.collect { newUi ->
                // 保留用户正在编辑的计划表单；名称为空时用当前计划名填充。
                _uiState.update {
                    // buildDashboard fills the drafts from the saved plan, but the previous drafts
                    // replace them here, so repository changes never overwrite typed input. The
                    // one exception is a blank name, which takes the plan's name.
                    newUi.copy(
                        planNameDraft = it.planNameDraft.ifBlank { newUi.currentPlan?.name.orEmpty() },
                        planMinutesDraft = it.planMinutesDraft,
                        planPomodorosDraft = it.planPomodorosDraft,
                        planPeriodDays = it.planPeriodDays
                    )
                }
            }
        }
    }

    /** 更新计划表单草稿：名称限制长度，数字字段只保留数字并限制位数。 */
    fun onPlanNameChange(value: String) = _uiState.update { it.copy(planNameDraft = value.take(32)) }
    /**
     * Non-digits are dropped before truncating, so "12a5" becomes "125" and "123456" becomes
     * "1234".
     */
    fun onPlanMinutesChange(value: String) = _uiState.update {
        it.copy(planMinutesDraft = value.filter { ch -> ch.isDigit() }.take(4))
    }

    /**
     * Two digits at most, which stays within the 99 cap applied in savePlan.
     */
    fun onPlanPomodorosChange(value: String) = _uiState.update {
        it.copy(planPomodorosDraft = value.filter { ch -> ch.isDigit() }.take(2))
    }

    /**
     * The period is stored unchecked and passed to the repository as is.
     */
    fun onPlanPeriodChange(days: Int) = _uiState.update { it.copy(planPeriodDays = days) }

    /** 保存当前专注计划，非法或空白的输入回退为默认值。 */
    fun savePlan() {
        val state = _uiState.value
        // Example: an empty minutes draft gives 120, "0" gives 1, and "9999" gives 1440. A
        // pomodoro draft of "0" becomes 1.
        val name = state.planNameDraft.trim().ifBlank { "我的专注计划" }
        val minutes = state.planMinutesDraft.toIntOrNull()?.coerceIn(1, 1440) ?: 120
        val pomodoros = state.planPomodorosDraft.toIntOrNull()?.coerceIn(1, 99) ?: 4
        // The plan is saved with today's local midnight as its start.
        val today = dayStart(Calendar.getInstance().timeInMillis)
        // The state is not changed here; the saved plan comes back through the currentPlan flow.
        viewModelScope.launch {
            taskRepository.saveCurrentPlan(name, minutes, pomodoros, state.planPeriodDays, today)
        }
    }

    /** 把仓库流聚合成首页摘要。 */
    private fun buildDashboard(
        tasks: List<Task>,
        sessions: List<FocusSession>,
        plan: FocusPlan?,
        courses: List<Course>,
        currentWeek: Int
    ): DashboardUiState {
        val (todayStart, todayEnd) = dayRange(Calendar.getInstance())
        val todayDayOfWeek = toChineseDayOfWeek(Calendar.getInstance())
        // 使用开始边界（含）+ 结束边界（不含）判断“今天”。
        val todaySessions = sessions.filter { it.completedAt in todayStart until todayEnd }
        // Only the completion time decides the day, so a session that started before midnight
        // counts toward the day it finished.
        val focusSeconds = todaySessions.sumOf { it.durationSeconds }
        val todayPomodoros = todaySessions.size
        // Either completion marker is enough, but a null completion time never counts as today.
        val completedToday = tasks.count { task ->
            (task.completed || task.status == TaskStatus.COMPLETED) &&
                task.completedAtMillis?.let { it in todayStart until todayEnd } ?: false
        }
        // A task is pending only when neither completion marker is set.
        val pendingTasks = tasks.filter { it.status != TaskStatus.COMPLETED && !it.completed }
        // 首页只推荐一个下一个任务，按优先级、截止时间、创建时间排好序。
        val nextTask = pendingTasks.sortedWith(
            compareBy<Task> { priorityRank(it.priority) }
                .thenBy { it.dueDateMillis ?: Long.MAX_VALUE }
                .thenByDescending { it.createdAt }
        ).firstOrNull()
        // The zero guard avoids dividing by zero. Example: 45 focused minutes against a 60-minute
        // goal gives 0.75, and any overshoot is clamped to 1.
        val planProgress = if (plan == null || plan.dailyGoalMinutes <= 0) {
            0.0f
        } else {
            (focusSeconds / 60f / plan.dailyGoalMinutes).coerceIn(0f, 1f)
        }
        // dayOfWeek is compared in the Monday=1 … Sunday=7 form produced by toChineseDayOfWeek.
        val todayCourses = courses
            .filter { it.dayOfWeek == todayDayOfWeek && it.isVisibleInWeek(currentWeek) }
            .sortedBy { it.startPeriod }
        // Zero-padded HH:mm strings compare in time order, so "09:30" < "10:00" works as a plain
        // string comparison.
        val nowTime = SimpleDateFormat("HH:mm", Locale.CHINA).format(Calendar.getInstance().time)
        // Picks the first course that has not ended yet or has no end time. Once all of today's
        // courses are over, it falls back to the first one.
        val currentCourse = todayCourses.firstOrNull { it.endTime.isBlank() || it.endTime >= nowTime }
            ?: todayCourses.firstOrNull()
        val consecutiveDays = calculateConsecutiveFocusDays(sessions)
        val planStatus = when {
            plan == null -> "暂无专注计划"
            // Minutes are floored, so 59.9 minutes counts as 59. Meeting either the minutes goal
            // or the pomodoro goal marks the day done.
            focusSeconds / 60 >= plan.dailyGoalMinutes || todayPomodoros >= plan.dailyGoalPomodoros -> "今日目标已完成"
            else -> "今日目标 ${plan.dailyGoalMinutes} 分钟 / ${plan.dailyGoalPomodoros} 个番茄"
        }

        return DashboardUiState(
            todayFocusSeconds = focusSeconds,
            todayCompletedPomodoros = todayPomodoros,
            todayCompletedTasks = completedToday,
            consecutiveFocusDays = consecutiveDays,
            recommendedTask = nextTask,
            currentPlan = plan,
            planProgress = planProgress,
            planStatusText = planStatus,
            todayStatusText = if (focusSeconds <= 0) "今天还未开始专注" else "今天已累计专注 ${focusSeconds / 60} 分钟".let {
                // The accumulated-minutes text is shown only from 60 minutes on. Example: 30
                // minutes over 2 sessions shows the "已完成 2 次专注" text instead.
                if (focusSeconds / 60 >= 60) it else {
                    "已完成 $todayPomodoros 次专注，继续保持"
                }
            },
            todayCourseCount = todayCourses.size,
            nextCourseName = currentCourse?.name,
            nextCourseTime = currentCourse?.let { "${it.startTime}-${it.endTime}" },
            planNameDraft = plan?.name.orEmpty(),
            planMinutesDraft = plan?.dailyGoalMinutes?.toString() ?: "120",
            planPomodorosDraft = plan?.dailyGoalPomodoros?.toString() ?: "4",
            planPeriodDays = plan?.periodDays ?: 30
        )
    }

    /** 把 Calendar.DAY_OF_WEEK 转为应用内部的周一=1 … 周日=7。 */
    private fun toChineseDayOfWeek(calendar: Calendar): Int {
        // Sunday, and any other value, falls through to 7.
        return when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.MONDAY -> 1
            Calendar.TUESDAY -> 2
            Calendar.WEDNESDAY -> 3
            Calendar.THURSDAY -> 4
            Calendar.FRIDAY -> 5
            Calendar.SATURDAY -> 6
            else -> 7
        }
    }

    /** 根据开学日期估算当前周，结果限制在 1 到最大周之间。 */
    private fun calculateCurrentWeek(semesterStartDateMillis: Long, maxCourseWeek: Int): Int {
        // A non-positive start date is treated as unset, which gives week 1.
        if (semesterStartDateMillis <= 0L) {
            return 1
        }
        val today = dayStart(Calendar.getInstance().timeInMillis)
        val semesterStartDay = dayStart(semesterStartDateMillis)
        // Both are local midnights, so the day count is rounded: a 23-hour daylight-saving day still
        // counts whole. Starting 10 days ago gives week 2, and a start 8 days in the future gives
        // 0, which is clamped to week 1.
        val days = ((today - semesterStartDay + DAY_MILLIS / 2) / DAY_MILLIS).toInt()
        // maxCourseWeek is raised to at least 1, so coerceIn always gets a valid range even when
        // the setting is 0 or negative.
        return ((days / 7) + 1).coerceIn(1, maxCourseWeek.coerceAtLeast(1))
    }

    /** 返回一天的开始和结束毫秒，结束为下一天 00:00。 */
    private fun dayRange(calendar: Calendar): Pair<Long, Long> {
        // Cloning leaves the caller's Calendar unchanged.
        val startCalendar = (calendar.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val endCalendar = (startCalendar.clone() as Calendar).apply {
            // Adding a calendar day rather than DAY_MILLIS keeps the end at the next local
            // midnight on daylight-saving days.
            add(Calendar.DAY_OF_YEAR, 1)
        }
        return startCalendar.timeInMillis to endCalendar.timeInMillis
    }

    /** 统一把任意毫秒归一到当天 00:00，便于按日期去重。 */
    private fun dayStart(millis: Long): Long {
        // Uses the default time zone, which matches the boundaries from dayRange.
        return Calendar.getInstance().apply {
            timeInMillis = millis
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    /** 计算连续专注天数；从今天往回找，某天缺记录就停止。 */
    private fun calculateConsecutiveFocusDays(sessions: List<FocusSession>): Int {
        if (sessions.isEmpty()) {
            return 0
        }
        // The set removes duplicate days and makes each lookup in the loop cheap.
        val days = sessions.map { dayStart(it.completedAt) }.toSet()
        var count = 0
        val cursor = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // The streak must include today. With no session today the result is 0, even if yesterday
        // had sessions.
        while (days.contains(cursor.timeInMillis)) {
            count += 1
            // Stepping back by calendar day lands on the same midnights that dayStart produced,
            // even across daylight-saving changes.
            cursor.add(Calendar.DAY_OF_YEAR, -1)
        }
        return count
    }

    /**
     * A lower rank sorts first, so HIGH tasks are recommended before MEDIUM and LOW.
     */
    private fun priorityRank(priority: TaskPriority): Int = when (priority) {
        TaskPriority.HIGH -> 0
        TaskPriority.MEDIUM -> 1
        TaskPriority.LOW -> 2
    }

    private companion object {
        /**
         * Used only to round the day count in calculateCurrentWeek.
         */
        const val DAY_MILLIS = 86_400_000L
    }
}
