/*
 * Exercises storage without any UI. Every test starts from a blank Room file, a cleared DataStore
 * and a new AppContainer, writes through TaskRepository or SettingsRepository, and reads back the
 * first emission of their flows. The expected values fix the repository rules: completion
 * stamping, progress totals built from sessions, what clearing resets, and clamping of plan goals,
 * task estimates and settings.
 */
package com.aries.focuslist

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.aries.focuslist.data.preferences.dataStore
import com.aries.focuslist.di.AppContainer
import com.aries.focuslist.domain.model.FocusFeeling
import com.aries.focuslist.domain.model.InterruptionReason
import com.aries.focuslist.domain.model.TaskPriority
import com.aries.focuslist.domain.model.WeekType
import com.aries.focuslist.domain.repository.TaskRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Storage as the app joins it: AppContainer on the app's context, its repositories, the Room file
 * focus_database and the settings DataStore, both emptied before each test.
 */
@RunWith(AndroidJUnit4::class)
class StorageTest {
    /**
     * The application context that the app itself gets, so the dataStore extension and the
     * database name refer to the app's own storage.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var container: AppContainer

    @Before
    fun setUp() {
        runBlocking { context.dataStore.edit { it.clear() } }
        // Deleting the database before the container is built means the container opens a new,
        // empty file.
        context.deleteDatabase("focus_database")
        container = AppContainer(context)
    }

    /**
     * single throws unless exactly one task has the id, so each lookup also checks the task exists
     * once.
     */
    private suspend fun TaskRepository.task(id: Long) = tasks.first().single { it.id == id }

    @Test
    fun tasksCoursesSessionsInterruptionsAndPlanAreStoredAndReadBack() = runBlocking {
        val repo = container.taskRepository
        // Title, priority, due millis, estimated pomodoros and note, as the read-back below
        // confirms.
        val taskId = repo.addTask("复习高数", TaskPriority.HIGH, 1_700_000_000_000L, 3, "第三章")
        val courseId = repo.addCourse(
            "高等数学", "A101", "王老师", 2, 1, 2, "08:00", "09:40", 1, 16, WeekType.ODD, "#FFFFFF", ""
        )
        val course = repo.courses.first().single()
        // updateCourse takes a whole copy of the course, so only the location changes; the
        // read-back expects B202.
        repo.updateCourse(course.copy(location = "B202"))
        // A 1500-second session that started at 500,000 with one interruption, linked to the task.
        repo.addFocusSession(taskId, 1500, 2_000_000L, 500_000L, 1, FocusFeeling.FOCUSED, "好", "深度专注", false)
        // The interruption is tied to its session through the session's start time, 500,000, and
        // to the task through its id.
        repo.recordFocusInterruption(500_000L, taskId, InterruptionReason.PHONE, 900_000L)
        // Plan name, 120 daily minutes, 4 daily pomodoros, a 14-day period and start millis 1,000.
        repo.saveCurrentPlan("期末", 120, 4, 14, 1_000L)

        val task = repo.task(taskId)
        // Comparing lists makes one failure message show all four fields.
        assertEquals(listOf("复习高数", "第三章", 1_700_000_000_000L, 3), listOf(task.title, task.note, task.dueDateMillis, task.estimatedPomodoros))
        assertEquals(TaskPriority.HIGH, task.priority)
        val stored = repo.courses.first().single()
        assertEquals(courseId, stored.id)
        assertEquals(listOf("高等数学", "B202", WeekType.ODD, 16), listOf(stored.name, stored.location, stored.weekType, stored.endWeek))
        val session = repo.focusSessions.first().single()
        assertEquals(listOf(taskId, 1500, 500_000L, 1, FocusFeeling.FOCUSED, "深度专注"),
            listOf(session.taskId, session.durationSeconds, session.startedAt, session.interruptionCount, session.feeling, session.modeName))
        val interruption = repo.focusInterruptions.first().single()
        assertEquals(listOf(500_000L, taskId, 900_000L), listOf(interruption.sessionStartedAt, interruption.taskId, interruption.occurredAt))
        val plan = repo.currentPlan.first()!!
        assertEquals(listOf("期末", 120, 4, 14, 1_000L), listOf(plan.name, plan.dailyGoalMinutes, plan.dailyGoalPomodoros, plan.periodDays, plan.startDateMillis))

        repo.deleteCourse(courseId)
        repo.deleteTask(taskId)
        // Deleting by id leaves both the course and task lists empty.
        assertTrue(repo.courses.first().isEmpty() && repo.tasks.first().isEmpty())
    }

    @Test
    fun completionIsStampedAndClearedAgain() = runBlocking {
        val repo = container.taskRepository
        val id = repo.addTask("写报告", TaskPriority.MEDIUM, null, 2, "")
        repo.updateTaskCompleted(id, true)
        val done = repo.task(id)
        assertTrue(done.completed)
        // Marking a task done stamps a completion time.
        assertNotNull(done.completedAtMillis)
        repo.updateTaskCompleted(id, false)
        val undone = repo.task(id)
        assertEquals(false, undone.completed)
        // Marking it undone clears the stamp back to null.
        assertNull(undone.completedAtMillis)
    }

    @Test
    fun sessionsRaiseTaskProgressAndClearingHistoryResetsIt() = runBlocking {
        val repo = container.taskRepository
        val id = repo.addTask("背单词", TaskPriority.LOW, null, 4, "")
        repo.addFocusSession(id, 1500, 2_000_000L, 500_000L, 0, FocusFeeling.NORMAL, "", "快速专注", false)
        // Two sessions for the task: 1500 + 600 gives the 2100 seconds and the 2 pomodoros checked
        // below, even though their final flags differ.
        repo.addFocusSession(id, 600, 3_000_000L, 2_400_000L, 0, FocusFeeling.NORMAL, "", "快速专注", true)
        // A session without a task is recorded but raises nobody's progress
        repo.addFocusSession(null, 300, 4_000_000L, 3_700_000L, 0, FocusFeeling.NORMAL, "", "快速专注", true)
        repo.recordFocusInterruption(500_000L, id, InterruptionReason.PHONE, 900_000L)
        // Completion is set as well, so the reset below shows that clearing history also undoes
        // it.
        repo.updateTaskCompleted(id, true)
        val raised = repo.task(id)
        assertEquals(2, raised.completedPomodoros)
        assertEquals(2100L, raised.totalFocusSeconds)
        assertEquals(3, repo.focusSessions.first().size)

        repo.clearFocusHistory()
        val reset = repo.task(id)
        // Clearing history sets pomodoros to 0, seconds to 0, completed to false and the stamp to
        // null.
        assertEquals(listOf(0, 0L, false, null), listOf(reset.completedPomodoros, reset.totalFocusSeconds, reset.completed, reset.completedAtMillis))
        // Interruptions are cleared together with the sessions.
        assertTrue(repo.focusSessions.first().isEmpty() && repo.focusInterruptions.first().isEmpty())
        repo.clearAllTasks()
        assertTrue(repo.tasks.first().isEmpty())
    }

    @Test
    fun planGoalsAndTaskEstimateAreClamped() = runBlocking {
        val repo = container.taskRepository
        repo.saveCurrentPlan("旧计划", 30, 1, 7, 0L)
        // The second save replaces the first, which is why the name read back is that of the
        // second plan. 2000 minutes is cut to 1440, the minutes in a day, and 150 pomodoros to 99.
        repo.saveCurrentPlan("太多", 2000, 150, 7, 0L)
        val high = repo.currentPlan.first()!!
        assertEquals(listOf("太多", 1440, 99), listOf(high.name, high.dailyGoalMinutes, high.dailyGoalPomodoros))
        // Zero goals are raised to 1.
        repo.saveCurrentPlan("太少", 0, 0, 7, 0L)
        val low = repo.currentPlan.first()!!
        assertEquals(listOf(1, 1), listOf(low.dailyGoalMinutes, low.dailyGoalPomodoros))
        val id0 = repo.addTask("零", TaskPriority.LOW, null, 0, "")
        val id150 = repo.addTask("多", TaskPriority.LOW, null, 150, "")
        // An estimate of 0 is raised to 1 and 150 is cut to 99.
        assertEquals(listOf(1, 99), listOf(repo.task(id0).estimatedPomodoros, repo.task(id150).estimatedPomodoros))
    }

    @Test
    fun settingsAreStoredAndReadBack() = runBlocking {
        val repo = container.settingsRepository
        // A fresh store starts with the policy not accepted.
        assertEquals(false, repo.settings.first().isPrivacyPolicyAccepted)
        repo.setDarkMode(true)
        repo.setFocusDuration(50)
        repo.setShortBreakDuration(7)
        repo.setLongBreakDuration(20)
        repo.setAutoStartNextRound(true)
        repo.setAutoEnterRest(false)
        repo.setKeepScreenOnInFocus(false)
        repo.setRingReminderEnabled(false)
        repo.setVibrationReminderEnabled(false)
        repo.setReminderDurationSeconds(12)
        repo.setSemesterStartDateMillis(1_693_756_800_000L)
        repo.setMaxCourseWeek(18)
        repo.setCourseReminderEnabled(true)
        repo.setCourseReminderMinutes(15)
        repo.acceptPrivacyPolicy()
        val s = container.settingsRepository.settings.first()
        // Expected values in the same order as the fields listed below.
        assertEquals(
            listOf(true, 50, 7, 20, true, false, false, false, false, 12, 1_693_756_800_000L, 18, true, 15, true),
            listOf(s.isDarkMode, s.focusDurationMinutes, s.shortBreakDurationMinutes, s.longBreakDurationMinutes,
                s.autoStartNextRound, s.autoEnterRest, s.keepScreenOnInFocus, s.ringReminderEnabled,
                s.vibrationReminderEnabled, s.reminderDurationSeconds, s.semesterStartDateMillis,
                s.maxCourseWeek, s.courseReminderEnabled, s.courseReminderMinutes, s.isPrivacyPolicyAccepted)
        )
    }

    @Test
    fun settingsAreClampedAndTheLegacyDurationKeyIsRead() = runBlocking {
        val repo = container.settingsRepository
        // A value saved only under the old key still applies
        context.dataStore.edit { it[intPreferencesKey("default_duration_minutes")] = 40 }
        assertEquals(40, repo.settings.first().focusDurationMinutes)

        // This setter feeds the focus duration too: 240 is cut to 180.
        repo.setDefaultPomodoroDuration(240)
        repo.setShortBreakDuration(0)
        repo.setLongBreakDuration(500)
        repo.setReminderDurationSeconds(99)
        repo.setMaxCourseWeek(0)
        repo.setCourseReminderMinutes(200)
        val high = repo.settings.first()
        // 0 short break becomes 1, a 500 long break becomes 120, 99 reminder seconds become 30, 0
        // weeks become 1, and 200 minutes ahead become 120.
        assertEquals(listOf(180, 1, 120, 30, 1, 120),
            listOf(high.focusDurationMinutes, high.shortBreakDurationMinutes, high.longBreakDurationMinutes,
                high.reminderDurationSeconds, high.maxCourseWeek, high.courseReminderMinutes))
        // The other ends: focus 0 becomes 1, short break 90 becomes 60, reminder 0 becomes 1, and
        // 40 weeks become 30.
        repo.setFocusDuration(0)
        repo.setShortBreakDuration(90)
        repo.setReminderDurationSeconds(0)
        repo.setMaxCourseWeek(40)
        val low = repo.settings.first()
        assertEquals(listOf(1, 60, 1, 30),
            listOf(low.focusDurationMinutes, low.shortBreakDurationMinutes, low.reminderDurationSeconds, low.maxCourseWeek))
    }
}
