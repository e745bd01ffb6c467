/*
 * Contract for the app's task, course and focus data, where five flows expose tasks, courses, the
 * current plan, focus sessions and interruptions. Suspend functions write changes, and only
 * addCourse and addTask return a value, a Long.
 */
package com.aries.focuslist.domain.repository

import com.aries.focuslist.domain.model.Course
import com.aries.focuslist.domain.model.FocusFeeling
import com.aries.focuslist.domain.model.FocusInterruption
import com.aries.focuslist.domain.model.FocusPlan
import com.aries.focuslist.domain.model.FocusSession
import com.aries.focuslist.domain.model.InterruptionReason
import com.aries.focuslist.domain.model.Task
import com.aries.focuslist.domain.model.TaskPriority
import com.aries.focuslist.domain.model.WeekType
import kotlinx.coroutines.flow.Flow

interface TaskRepository {
    val tasks: Flow<List<Task>>
    val courses: Flow<List<Course>>
    val currentPlan: Flow<FocusPlan?>
    val focusSessions: Flow<List<FocusSession>>
    val focusInterruptions: Flow<List<FocusInterruption>>

    /**
     * An interruption is linked to its session by sessionStartedAt rather than a session id, and
     * taskId is nullable, so an interruption can have no task.
     */
    suspend fun recordFocusInterruption(
        sessionStartedAt: Long,
        taskId: Long?,
        reason: InterruptionReason,
        occurredAt: Long
    )

    /**
     * taskId may be null, and startedAt, completedAt and durationSeconds are passed separately
     * rather than derived from one another.
     */
    suspend fun addFocusSession(
        taskId: Long?,
        durationSeconds: Int,
        completedAt: Long,
        startedAt: Long,
        interruptionCount: Int,
        feeling: FocusFeeling,
        note: String,
        modeName: String,
        endedManually: Boolean
    )
    suspend fun clearFocusHistory()

    /**
     * Takes no plan id, so it saves the one plan that currentPlan emits, which may be null before
     * any save.
     */
    suspend fun saveCurrentPlan(
        name: String,
        dailyGoalMinutes: Int,
        dailyGoalPomodoros: Int,
        periodDays: Int,
        startDateMillis: Long
    )

    /**
     * Day, periods and weeks are plain Ints and times are Strings, with no ranges or formats fixed
     * by this signature.
     */
    suspend fun addCourse(
        name: String,
        location: String,
        teacher: String,
        dayOfWeek: Int,
        startPeriod: Int,
        endPeriod: Int,
        startTime: String,
        endTime: String,
        startWeek: Int,
        endWeek: Int,
        weekType: WeekType,
        color: String,
        note: String
    ): Long
    suspend fun updateCourse(course: Course)
    suspend fun deleteCourse(courseId: Long)

    suspend fun addTask(
        title: String,
        priority: TaskPriority,
        dueDateMillis: Long?,
        estimatedPomodoros: Int,
        note: String
    ): Long

    suspend fun updateTaskCompleted(taskId: Long, completed: Boolean)
    suspend fun deleteTask(taskId: Long)
    suspend fun clearAllTasks()
}
