/*
 * Writes an old-schema focus_database file directly with SQLiteDatabase, stamps its version and
 * closes it. Only then does each test build AppContainer, so the repository opens that file and
 * upgrades it. Rows are then read back through the TaskRepository flows to check the kept values
 * and the defaults filled in for columns the old schema lacked.
 */
package com.aries.focuslist

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.aries.focuslist.di.AppContainer
import com.aries.focuslist.domain.model.FocusFeeling
import com.aries.focuslist.domain.model.TaskPriority
import com.aries.focuslist.domain.model.TaskStatus
import com.aries.focuslist.domain.model.WeekType
import com.aries.focuslist.domain.repository.TaskRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/**
 * A focus_database left by an older app version, written with raw SQL as that version had it,
 * opens through AppContainer at version 4 with its rows kept.
 */
@RunWith(AndroidJUnit4::class)
class MigrationTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        // Removes any file an earlier test left, so each test starts from only the schema it
        // writes.
        context.deleteDatabase("focus_database")
    }

    private fun oldDatabase(version: Int, vararg statements: String) {
        val file = context.getDatabasePath("focus_database")
        file.parentFile?.mkdirs()
        // Opened without Room, so only the raw statements shape the schema.
        val db = SQLiteDatabase.openOrCreateDatabase(file, null)
        statements.forEach { db.execSQL(it) }
        // Sets SQLite's user_version, which is how the opener later recognizes the old version and
        // picks the upgrades to run.
        db.version = version
        // Closed before AppContainer opens the same file.
        db.close()
    }

    @Test
    fun version1TasksSurviveTheUpgradeToVersion4() = runBlocking {
        oldDatabase(
            1,
            "CREATE TABLE tasks (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, title TEXT NOT NULL, " +
                "completed INTEGER NOT NULL, createdAt INTEGER NOT NULL)",
            "INSERT INTO tasks (title, completed, createdAt) VALUES ('旧任务', 0, 100)",
            "INSERT INTO tasks (title, completed, createdAt) VALUES ('已完成的旧任务', 1, 200)"
        )
        val repo = AppContainer(context).taskRepository
        val tasks = repo.tasks.first().associateBy { it.title }
        assertEquals(setOf("旧任务", "已完成的旧任务"), tasks.keys)
        val open = tasks.getValue("旧任务")
        // Columns added later take defaults: MEDIUM priority, 4 estimated and 0 completed
        // pomodoros, NOT_STARTED status, not completed.
        assertEquals(listOf(TaskPriority.MEDIUM, 4, 0, TaskStatus.NOT_STARTED, false),
            listOf(open.priority, open.estimatedPomodoros, open.completedPomodoros, open.status, open.completed))
        // completed = 1 from version 1 becomes COMPLETED status.
        assertEquals(TaskStatus.COMPLETED, tasks.getValue("已完成的旧任务").status)

        // The tables the later versions added are usable
        repo.addFocusSession(open.id, 1500, 2_000_000L, 500_000L, 0, FocusFeeling.NORMAL, "", "快速专注", false)
        repo.addCourse("英语", "", "", 1, 1, 2, "", "", 1, 16, WeekType.EVERY, "#DCEBE4", "")
        repo.saveCurrentPlan("计划", 60, 2, 7, 0L)
        // A 1500-second session linked to the task raises its completedPomodoros from 0 to 1.
        assertEquals(1, repo.task(open.id).completedPomodoros)
        // Sessions and courses, tables absent from version 1, each hold the one row just added.
        assertEquals(listOf(1, 1), listOf(repo.focusSessions.first().size, repo.courses.first().size))
    }

    @Test
    fun version2SessionsKeepTheirRowsAndGetAStartTime() = runBlocking {
        oldDatabase(
            2,
            "CREATE TABLE tasks (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, title TEXT NOT NULL, " +
                "completed INTEGER NOT NULL, createdAt INTEGER NOT NULL, priority TEXT NOT NULL DEFAULT 'MEDIUM', " +
                "dueDateMillis INTEGER, totalFocusSeconds INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE focus_sessions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, taskId INTEGER, " +
                "durationSeconds INTEGER NOT NULL, completedAt INTEGER NOT NULL)",
            "INSERT INTO tasks (id, title, completed, createdAt, priority, dueDateMillis, totalFocusSeconds) " +
                "VALUES (7, '读论文', 0, 100, 'HIGH', 5000, 1500)",
            "INSERT INTO focus_sessions (taskId, durationSeconds, completedAt) VALUES (7, 1500, 10000000)"
        )
        val repo = AppContainer(context).taskRepository
        val task = repo.task(7)
        // The HIGH priority, due date and focus seconds written at version 2 read back unchanged.
        assertEquals(listOf("读论文", TaskPriority.HIGH, 5000L, 1500L),
            listOf(task.title, task.priority, task.dueDateMillis, task.totalFocusSeconds))
        val session = repo.focusSessions.first().single()
        // startedAt is derived as completedAt minus the duration: 10,000,000 − 1500 × 1000 =
        // 8,500,000. The feeling stays null and the mode becomes 快速专注.
        assertEquals(listOf(7L, 1500, 10_000_000L, 8_500_000L, null, "快速专注"),
            listOf(session.taskId, session.durationSeconds, session.completedAt, session.startedAt, session.feeling, session.modeName))
    }

    /**
     * Reads the current task list and requires exactly one task with that id; single throws
     * otherwise.
     */
    private suspend fun TaskRepository.task(id: Long) = tasks.first().single { it.id == id }
}
