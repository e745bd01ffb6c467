/*
 * Turns the repository's task, session, interruption, plan, course and settings streams into a
 * single StatsUiState for a statistics screen. The init block bundles four task-repository flows
 * into StatsSources. It then combines that bundle with courses and settings, so an emission from
 * any of the six flows rebuilds the whole state through buildStats. buildStats builds today and
 * this-week windows from the current clock and filters sessions and tasks into them. It hands the
 * list-shaped figures to helpers. Every time window is a half-open millisecond range from the
 * device's default Calendar.
 */
package com.aries.focuslist.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.aries.focuslist.domain.model.Course
import com.aries.focuslist.domain.model.FocusFeeling
import com.aries.focuslist.domain.model.FocusInterruption
import com.aries.focuslist.domain.model.FocusPlan
import com.aries.focuslist.domain.model.FocusSession
import com.aries.focuslist.domain.model.Task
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

class StatsViewModel(
    private val taskRepository: TaskRepository,
    private val settingsRepository: SettingsRepository
) : ViewModel() {
    /**
     * Collectors see this default StatsUiState until the combined flow first emits.
     */
    private val _uiState = MutableStateFlow(StatsUiState())
    val uiState: StateFlow<StatsUiState> = _uiState.asStateFlow()

    init {
        // The collection runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            // combine emits only after every input flow has emitted at least once, so the
            // statistics stay at the default state until all four sources and the outer two have
            // produced a value.
            val focusSources = combine(
                taskRepository.tasks,
                taskRepository.focusSessions,
                taskRepository.focusInterruptions,
                taskRepository.currentPlan
            ) { tasks, sessions, interruptions, plan ->
                StatsSources(
                    tasks = tasks,
                    sessions = sessions,
                    interruptions = interruptions,
                    plan = plan
                )
            }
            // The state is rebuilt only when a flow emits, not when the clock passes midnight.
            // Figures tied to "today" or the current week stay on the old day until some source
            // changes.
            combine(
                focusSources,
                taskRepository.courses,
                settingsRepository.settings
            ) { sources, courses, settings ->
                val currentWeek = calculateCurrentWeek(settings.semesterStartDateMillis, settings.maxCourseWeek)
                buildStats(
                    tasks = sources.tasks,
                    sessions = sources.sessions,
                    interruptions = sources.interruptions,
                    plan = sources.plan,
                    courses = courses,
                    currentWeek = currentWeek
                )
            }.collect { state ->
                _uiState.update { state }
            }
        }
    }

    private fun buildStats(
        tasks: List<Task>,
        sessions: List<FocusSession>,
        interruptions: List<FocusInterruption>,
        plan: FocusPlan?,
        courses: List<Course>,
        currentWeek: Int
    ): StatsUiState {
        val todayRange = dayRange(Calendar.getInstance())
        // until makes the range half-open, so a session completed exactly at the next midnight
        // belongs to the following day.
        val todaySessions = sessions.filter { it.completedAt in todayRange.first until todayRange.second }
        val todayFocusSeconds = todaySessions.sumOf { it.durationSeconds }
        val todayCount = todaySessions.size
        // A task counts as completed if either its flag or its status says so.
        val completedCount = tasks.count { it.completed || it.status == TaskStatus.COMPLETED }
        val consecutiveDays = calculateConsecutiveFocusDays(sessions)
        val weekRange = weekRange(Calendar.getInstance())
        val weekSessions = sessions.filter { it.completedAt in weekRange.first until weekRange.second }
        val weekFocusSeconds = weekSessions.sumOf { it.durationSeconds }
        // Interruptions are counted for today only, while focus time is also totalled for the
        // week.
        val interruptionsCount = interruptions.count { it.occurredAt in todayRange.first until todayRange.second }
        // A missing completedAtMillis becomes 0, which lies outside any current week, so such
        // tasks are left out even when completed.
        val weeklyCompleted = tasks.count { task ->
            (task.completed || task.status == TaskStatus.COMPLETED) &&
                (task.completedAtMillis ?: 0L) in weekRange.first until weekRange.second
        }
        // The rate uses fractional minutes. For example, 2700 seconds against a 60-minute goal
        // gives 45 / 60 = 0.75, and 90 minutes clamps to 1.
        val planProgress = plan?.let {
            ((todaySessions.sumOf { session -> session.durationSeconds } / 60f) / it.dailyGoalMinutes)
                .coerceIn(0f, 1f)
        } ?: 0f
        val planStatusText = planStatusText(plan, todaySessions)
        val dailyStats = buildRecentSevenDays(sessions)
        val feelingStats = buildFeelingStats(sessions)
        val topWorkTasks = buildTopFocusedTasks(tasks = tasks, sessions = sessions)

        // This is today's number on the Monday-first 1–7 scale, compared with Course.dayOfWeek.
        val todayDayOfWeek = Calendar.getInstance().toChineseDayOfWeek()
        val visibleCourses = courses.filter { it.isVisibleInWeek(currentWeek) }
        // Tasks created from the course schedule are marked by a "course:" note prefix
        val courseTasks = tasks.filter { it.note.startsWith("course:") }
        val courseTaskIds = courseTasks.map(Task::id).toSet()
        // Course focus time and the course ranking use all of these sessions, not only today's or
        // this week's.
        val courseSessions = sessions.filter { it.taskId in courseTaskIds }
        val todayCourseCount = visibleCourses.count { it.dayOfWeek == todayDayOfWeek }
        // Counts course tasks whose title contains either of the two keywords.
        val courseReviewCount = courseTasks.count { it.title.contains("复习") || it.title.contains("预习") }
        val courseFocusSeconds = courseSessions.sumOf { it.durationSeconds }
        val courseTopTasks = buildTopFocusedCourses(courseTasks, courseSessions)

        return StatsUiState(
            todayFocusSeconds = todayFocusSeconds,
            todayCompletedPomodoros = todayCount,
            completedTaskCount = completedCount,
            consecutiveFocusDays = consecutiveDays,
            thisWeekFocusSeconds = weekFocusSeconds,
            todayInterruptions = interruptionsCount,
            thisWeekCompletedTasks = weeklyCompleted,
            planCompletionRate = planProgress,
            planStatusText = planStatusText,
            recentSevenDays = dailyStats,
            feelingStats = feelingStats,
            topFocusedTasks = topWorkTasks,
            thisWeekCourseCount = visibleCourses.size,
            todayCourseCount = todayCourseCount,
            courseReviewTaskCount = courseReviewCount,
            courseRelatedFocusSeconds = courseFocusSeconds,
            topFocusedCourses = courseTopTasks
        )
    }

    /**
     * Produces seven entries, oldest first. Offset 6 is six days ago and offset 0 is today. Each
     * day is cloned from one base instance, so all seven share the same "now".
     */
    private fun buildRecentSevenDays(sessions: List<FocusSession>): List<DailyFocusStat> {
        // Labels are the two-digit month and day joined by a slash.
        val formatter = SimpleDateFormat("MM/dd", Locale.CHINA)
        val base = Calendar.getInstance()
        return (6 downTo 0).map { offset ->
            val day = (base.clone() as Calendar).apply {
                add(Calendar.DAY_OF_YEAR, -offset)
            }
            val range = dayRange(day)
            DailyFocusStat(
                dateLabel = formatter.format(day.time),
                focusSeconds = sessions.filter { it.completedAt in range.first until range.second }
                    .sumOf { it.durationSeconds }
            )
        }
    }

    /**
     * Shares are relative to sessions that have a feeling, not to all sessions. For example, with
     * 4 rated sessions of which 3 share a feeling, that feeling gets 0.75. Clamping the total to 1
     * makes every share 0 when nothing is rated, instead of a division by zero.
     */
    private fun buildFeelingStats(sessions: List<FocusSession>): List<FeelingStat> {
        val withFeeling = sessions.count { it.feeling != null }
        val total = withFeeling.coerceAtLeast(1)
        // One entry per FocusFeeling in enum order, including feelings with a count of zero.
        return FocusFeeling.entries.map { feeling ->
            val count = sessions.count { it.feeling == feeling }
            FeelingStat(
                label = feeling.label,
                count = count,
                progress = count.toFloat() / total
            )
        }
    }

    /**
     * Drops sessions with no task and sessions whose task is not in tasks. The rest are summed per
     * task, and the three largest totals are kept. sortedByDescending is stable, so ties keep
     * first-seen order.
     */
    private fun buildTopFocusedTasks(tasks: List<Task>, sessions: List<FocusSession>): List<TaskFocusStat> {
        val taskTitleMap = tasks.associateBy { it.id }
        return sessions.filter { it.taskId != null }
            .groupBy { it.taskId }
            .mapNotNull { (taskId, taskSessions) ->
                val task = taskTitleMap[taskId] ?: return@mapNotNull null
                TaskFocusStat(
                    taskName = task.title,
                    focusSeconds = taskSessions.sumOf { it.durationSeconds }
                )
            }
            .sortedByDescending { it.focusSeconds }
            .take(3)
    }

    /**
     * The caller passes only sessions already filtered to these course tasks, so the lookup below
     * mainly guards against a mismatch.
     */
    private fun buildTopFocusedCourses(tasks: List<Task>, sessions: List<FocusSession>): List<TaskFocusStat> {
        val taskById = tasks.associateBy { it.id }
        return sessions.groupBy { it.taskId }
            .mapNotNull { (taskId, taskSessions) ->
                val task = taskById[taskId] ?: return@mapNotNull null
                // A note "course:x:Name" splits into three parts and shows Name. A note "course:x"
                // has no index 2 and shows the task title.
                TaskFocusStat(
                    // The third ':'-separated part of the note is shown, falling back to the task title
                    taskName = task.note.split(":").getOrNull(2) ?: task.title,
                    focusSeconds = taskSessions.sumOf { it.durationSeconds }
                )
            }
            .sortedByDescending { it.focusSeconds }
            .take(3)
    }

    /**
     * Returns one of three texts: no plan, goal reached, or a percentage. The goal counts as
     * reached when either the minute target or the pomodoro target is met.
     */
    private fun planStatusText(plan: FocusPlan?, todaySessions: List<FocusSession>): String {
        val current = plan ?: return "暂无专注计划"
        // Integer division drops partial minutes, so 119 seconds counts as 1 minute.
        val completedMinutes = todaySessions.sumOf { it.durationSeconds } / 60
        val isDone = completedMinutes >= current.dailyGoalMinutes || todaySessions.size >= current.dailyGoalPomodoros
        return if (isDone) {
            "今日目标已完成"
        } else {
            // A goal of 0 minutes never reaches this line, because 0 >= 0 marks it done. Example:
            // 25 minutes of a 60-minute goal gives 2500 / 60 = 41 percent, truncated.
            val progress = (completedMinutes * 100 / current.dailyGoalMinutes).coerceIn(0, 100)
            "今日计划完成 ${progress}%"
        }
    }

    /**
     * Spans the calendar day from local midnight to the next. The end adds one calendar day rather
     * than a fixed 24 hours, so 23- and 25-hour daylight-saving days are covered exactly.
     */
    private fun dayRange(calendar: Calendar): Pair<Long, Long> {
        val start = (calendar.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val end = (start.clone() as Calendar).apply {
            add(Calendar.DAY_OF_YEAR, 1)
        }
        return start.timeInMillis to end.timeInMillis
    }

    private fun weekRange(calendar: Calendar): Pair<Long, Long> {
        val start = (calendar.clone() as Calendar).apply {
            // This setting does not drive the result. The loop below steps back to Monday on its
            // own, so the week is always Monday through Sunday.
            firstDayOfWeek = Calendar.MONDAY
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            // Runs at most six times. On a Sunday it steps back six days to the previous Monday.
            while (get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                add(Calendar.DAY_OF_YEAR, -1)
            }
        }
        val end = (start.clone() as Calendar).apply {
            // The end is the following Monday at midnight, exclusive.
            add(Calendar.DAY_OF_YEAR, 7)
        }
        return start.timeInMillis to end.timeInMillis
    }

    /**
     * Counts back from today one calendar day at a time. If today has no session the streak is 0,
     * even when yesterday had one. With sessions today, yesterday and three days ago, the result
     * is 2.
     */
    private fun calculateConsecutiveFocusDays(sessions: List<FocusSession>): Int {
        if (sessions.isEmpty()) return 0
        // Normalizing each completion time to local midnight makes these values comparable with
        // the cursor's midnight values.
        val days = sessions.map { dayStartMillis(it.completedAt) }.toSet()
        val cursor = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        var streak = 0
        while (true) {
            if (!days.contains(cursor.timeInMillis)) break
            streak++
            cursor.add(Calendar.DAY_OF_YEAR, -1)
        }
        return streak
    }

    /**
     * Truncates a timestamp to midnight of its day in the default time zone.
     */
    private fun dayStartMillis(millis: Long): Long =
        Calendar.getInstance().apply {
            timeInMillis = millis
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

    private fun calculateCurrentWeek(semesterStartDateMillis: Long, maxWeek: Int): Int {
        // An unset start of zero or below falls back to week 1.
        if (semesterStartDateMillis <= 0L) return 1
        val todayStart = dayStartMillis(Calendar.getInstance().timeInMillis)
        val semesterStartDay = dayStartMillis(semesterStartDateMillis)
        // Example: a start 10 days ago gives 10 / 7 + 1 = week 2. A future start gives a negative
        // or zero quotient and is clamped to week 1. Half a day is added before dividing, so a
        // 23-hour daylight-saving day still counts as a whole day.
        val diffDays = ((todayStart - semesterStartDay + DAY_MILLIS / 2) / DAY_MILLIS).toInt()
        // The result is clamped to 1..maxWeek, and a maxWeek below 1 is treated as 1. For example,
        // 200 days after the start with maxWeek 20 gives 200 / 7 + 1 = 29, clamped to 20.
        return (diffDays / 7 + 1).coerceIn(1, maxWeek.coerceAtLeast(1))
    }

    // Monday = 1 ... Sunday = 7
    private fun Calendar.toChineseDayOfWeek(): Int =
        when (get(Calendar.DAY_OF_WEEK)) {
            Calendar.MONDAY -> 1
            Calendar.TUESDAY -> 2
            Calendar.WEDNESDAY -> 3
            Calendar.THURSDAY -> 4
            Calendar.FRIDAY -> 5
            Calendar.SATURDAY -> 6
            else -> 7
        }

    private companion object {
        /**
         * One day in milliseconds, 86,400,000. It is used only for the rounding in
         * calculateCurrentWeek.
         */
        const val DAY_MILLIS = 24 * 60 * 60 * 1000L
    }
}
