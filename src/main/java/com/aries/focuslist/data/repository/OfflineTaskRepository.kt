/*
 * Implements the task repository over one local DAO, converting between stored entities and domain
 * models. Reads are exposed as Flows that map each DAO emission to domain objects through
 * asExternalModel, so collectors see fresh lists whenever the DAO emits. Writes are suspend
 * methods that build an entity from their arguments, stamp times from the system clock, store enum
 * values by their name, and hand the entity to the DAO. Saving a focus session that has a task
 * also credits that task's progress, using two DAO writes in sequence.
 */
package com.aries.focuslist.data.repository

import com.aries.focuslist.data.local.CourseEntity
import com.aries.focuslist.data.local.FocusInterruptionEntity
import com.aries.focuslist.data.local.FocusPlanEntity
import com.aries.focuslist.data.local.FocusSessionEntity
import com.aries.focuslist.data.local.TaskDao
import com.aries.focuslist.data.local.TaskEntity
import com.aries.focuslist.data.local.asExternalModel
import com.aries.focuslist.domain.model.CURRENT_PLAN_ID
import com.aries.focuslist.domain.model.Course
import com.aries.focuslist.domain.model.FocusFeeling
import com.aries.focuslist.domain.model.FocusInterruption
import com.aries.focuslist.domain.model.FocusPlan
import com.aries.focuslist.domain.model.FocusSession
import com.aries.focuslist.domain.model.InterruptionReason
import com.aries.focuslist.domain.model.Task
import com.aries.focuslist.domain.model.TaskPriority
import com.aries.focuslist.domain.model.WeekType
import com.aries.focuslist.domain.repository.TaskRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class OfflineTaskRepository(
    private val taskDao: TaskDao
) : TaskRepository {
    /**
     * Each emitted list is converted element by element, so an empty table produces an empty list
     * rather than no emission.
     */
    override val tasks: Flow<List<Task>> =
        taskDao.observeAllTasks().map { entities -> entities.map { it.asExternalModel() } }

    override val focusSessions: Flow<List<FocusSession>> =
        taskDao.observeFocusSessions().map { entities -> entities.map { it.asExternalModel() } }

    override val focusInterruptions: Flow<List<FocusInterruption>> =
        taskDao.observeFocusInterruptions().map { entities -> entities.map { it.asExternalModel() } }

    /**
     * When no plan row exists, the DAO's null passes through as null instead of being mapped.
     */
    override val currentPlan: Flow<FocusPlan?> =
        taskDao.observeCurrentPlan().map { it?.asExternalModel() }

    override val courses: Flow<List<Course>> =
        taskDao.observeCourses().map { entities -> entities.map { it.asExternalModel() } }

    override suspend fun addCourse(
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
    ): Long {
        // The clock is read once so that createdAt and updatedAt of a new course are exactly
        // equal.
        val currentTime = System.currentTimeMillis()
        // Returns the id the DAO reports for the inserted row.
        return taskDao.insertCourse(
            CourseEntity(
                name = name,
                location = location,
                teacher = teacher,
                dayOfWeek = dayOfWeek,
                startPeriod = startPeriod,
                endPeriod = endPeriod,
                startTime = startTime,
                endTime = endTime,
                startWeek = startWeek,
                endWeek = endWeek,
                weekType = weekType.name,
                color = color,
                note = note,
                createdAt = currentTime,
                updatedAt = currentTime
            )
        )
    }

    override suspend fun updateCourse(course: Course) {
        // Writes every editable column for the matching id; createdAt is not passed, so only
        // updatedAt changes on edit.
        taskDao.updateCourse(
            courseId = course.id,
            name = course.name,
            location = course.location,
            teacher = course.teacher,
            dayOfWeek = course.dayOfWeek,
            startPeriod = course.startPeriod,
            endPeriod = course.endPeriod,
            startTime = course.startTime,
            endTime = course.endTime,
            startWeek = course.startWeek,
            endWeek = course.endWeek,
            weekType = course.weekType.name,
            color = course.color,
            note = course.note,
            updatedAt = System.currentTimeMillis()
        )
    }

    override suspend fun deleteCourse(courseId: Long) {
        taskDao.deleteCourseById(courseId)
    }

    override suspend fun addTask(
        title: String,
        priority: TaskPriority,
        dueDateMillis: Long?,
        estimatedPomodoros: Int,
        note: String
    ): Long {
        // The estimate is clamped to 1..99, so 0 is stored as 1 and 150 is stored as 99.
        return taskDao.insertTask(
            TaskEntity(
                title = title,
                createdAt = System.currentTimeMillis(),
                priority = priority.name,
                dueDateMillis = dueDateMillis,
                estimatedPomodoros = estimatedPomodoros.coerceIn(1, 99),
                note = note
            )
        )
    }

    override suspend fun updateTaskCompleted(taskId: Long, completed: Boolean) {
        // Marking a task complete stores the current time, and reopening it stores null, so the
        // earlier completion time is not kept.
        taskDao.updateTaskCompleted(
            taskId = taskId,
            completed = completed,
            completedAtMillis = if (completed) System.currentTimeMillis() else null
        )
    }

    override suspend fun deleteTask(taskId: Long) {
        taskDao.deleteTaskById(taskId)
    }

    override suspend fun addFocusSession(
        taskId: Long?,
        durationSeconds: Int,
        completedAt: Long,
        startedAt: Long,
        interruptionCount: Int,
        feeling: FocusFeeling,
        note: String,
        modeName: String,
        endedManually: Boolean
    ) {
        // The session row is written first, whether or not it belongs to a task.
        taskDao.insertFocusSession(
            FocusSessionEntity(
                taskId = taskId,
                durationSeconds = durationSeconds,
                completedAt = completedAt,
                startedAt = startedAt,
                interruptionCount = interruptionCount,
                feeling = feeling.name,
                note = note,
                modeName = modeName,
                endedManually = endedManually
            )
        )
        // Sessions without a task stay in history only and add no task progress.
        if (taskId != null) {
            // Any positive duration counts as one pomodoro, whatever its length or mode. For
            // example, a manually ended 90-second session adds 90 seconds and 1 pomodoro, while a
            // 0-second session adds 0 seconds and 0 pomodoros.
            val completedPomodoros = if (durationSeconds > 0) 1 else 0
            taskDao.addFocusProgressToTask(
                taskId = taskId,
                seconds = durationSeconds,
                pomodoros = completedPomodoros
            )
        }
    }

    override suspend fun recordFocusInterruption(
        sessionStartedAt: Long,
        taskId: Long?,
        reason: InterruptionReason,
        occurredAt: Long
    ) {
        // The interruption names its session only by sessionStartedAt and taskId, so it can be
        // recorded before any session row exists.
        taskDao.insertFocusInterruption(
            FocusInterruptionEntity(
                sessionStartedAt = sessionStartedAt,
                taskId = taskId,
                reason = reason.name,
                occurredAt = occurredAt
            )
        )
    }

    override suspend fun clearFocusHistory() {
        taskDao.clearFocusHistory()
    }

    override suspend fun clearAllTasks() {
        taskDao.deleteAllTasks()
    }

    override suspend fun saveCurrentPlan(
        name: String,
        dailyGoalMinutes: Int,
        dailyGoalPomodoros: Int,
        periodDays: Int,
        startDateMillis: Long
    ) {
        // The upsert replaces the single plan row. createdAt is reset on every save, so it
        // reflects the latest save rather than the first one.
        taskDao.upsertFocusPlan(
            FocusPlanEntity(
                // The current plan is a single row, always stored under id 1
                id = CURRENT_PLAN_ID,
                name = name,
                dailyGoalMinutes = dailyGoalMinutes.coerceIn(1, 1440),
                dailyGoalPomodoros = dailyGoalPomodoros.coerceIn(1, 99),
                periodDays = periodDays,
                startDateMillis = startDateMillis,
                createdAt = System.currentTimeMillis()
            )
        )
    }
}
