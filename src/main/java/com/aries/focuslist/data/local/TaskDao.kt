/*
 * Single Room DAO for tasks, courses, the focus plan, focus sessions and interruptions. Writes are
 * suspend functions, and reads are Flows that re-emit whenever their table changes. Task focus
 * totals grow in place through addFocusProgressToTask. clearFocusHistory wipes those totals
 * together with session and interruption history in one transaction.
 */
package com.aries.focuslist.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface TaskDao {

    /**
     * REPLACE deletes and reinserts a row whose key conflicts, and the returned Long is the new
     * row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTask(task: TaskEntity): Long

    @Query("DELETE FROM tasks WHERE id = :taskId")
    suspend fun deleteTaskById(taskId: Long)

    @Query("DELETE FROM tasks")
    suspend fun deleteAllTasks()

    /**
     * Sorts by priority HIGH, MEDIUM, LOW, then dated tasks before undated ones, earliest due
     * first, then newest created first; any other priority makes the CASE NULL, which SQLite sorts
     * before 0.
     */
    @Query(
        """
        SELECT * FROM tasks
        ORDER BY
            CASE priority
                WHEN 'HIGH' THEN 0
                WHEN 'MEDIUM' THEN 1
                WHEN 'LOW' THEN 2
            END,
            CASE WHEN dueDateMillis IS NULL THEN 1 ELSE 0 END ASC,
            dueDateMillis ASC,
            createdAt DESC
    """
    )
    fun observeAllTasks(): Flow<List<TaskEntity>>

    /**
     * Passing null for completedAtMillis clears the stored completion time.
     */
    @Query(
        "UPDATE tasks SET completed = :completed, completedAtMillis = :completedAtMillis WHERE id = :taskId"
    )
    suspend fun updateTaskCompleted(taskId: Long, completed: Boolean, completedAtMillis: Long?)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCourse(course: CourseEntity): Long

    /**
     * Changes nothing when no course has courseId, unlike insertCourse, which would add a row.
     */
    @Query(
        """
        UPDATE courses
        SET name = :name, location = :location, teacher = :teacher, dayOfWeek = :dayOfWeek,
            startPeriod = :startPeriod, endPeriod = :endPeriod,
            startTime = :startTime, endTime = :endTime, startWeek = :startWeek, endWeek = :endWeek,
            weekType = :weekType, color = :color, note = :note, updatedAt = :updatedAt
        WHERE id = :courseId
    """
    )
    suspend fun updateCourse(
        courseId: Long,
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
        weekType: String,
        color: String,
        note: String,
        updatedAt: Long,
    )

    @Query("DELETE FROM courses WHERE id = :courseId")
    suspend fun deleteCourseById(courseId: Long)

    @Query("SELECT * FROM courses ORDER BY dayOfWeek ASC, startPeriod ASC, startTime ASC")
    fun observeCourses(): Flow<List<CourseEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertFocusPlan(plan: FocusPlanEntity)

    /**
     * Reads only the row with id 1, so plans under other ids are never observed; emits null until
     * that row exists.
     */
    @Query("SELECT * FROM focus_plans WHERE id = 1 LIMIT 1")
    fun observeCurrentPlan(): Flow<FocusPlanEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFocusSession(session: FocusSessionEntity): Long

    /**
     * Adds to the running totals inside the statement itself instead of writing back a value read
     * earlier; an unknown taskId updates no row.
     */
    @Query(
        """
        UPDATE tasks
        SET totalFocusSeconds = totalFocusSeconds + :seconds,
            completedPomodoros = completedPomodoros + :pomodoros
        WHERE id = :taskId
    """
    )
    suspend fun addFocusProgressToTask(taskId: Long, seconds: Int, pomodoros: Int)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFocusInterruption(interruption: FocusInterruptionEntity)

    @Query("SELECT * FROM focus_sessions ORDER BY completedAt DESC")
    fun observeFocusSessions(): Flow<List<FocusSessionEntity>>

    @Query("SELECT * FROM focus_interruptions ORDER BY occurredAt DESC")
    fun observeFocusInterruptions(): Flow<List<FocusInterruptionEntity>>

    @Query("DELETE FROM focus_sessions")
    suspend fun deleteAllFocusSessions()

    @Query("DELETE FROM focus_interruptions")
    suspend fun deleteAllFocusInterruptions()

    /**
     * Also marks every task incomplete and clears its completion time, not only its focus
     * counters.
     */
    @Query("UPDATE tasks SET totalFocusSeconds = 0, completedPomodoros = 0, completed = 0, completedAtMillis = NULL")
    suspend fun resetAllTaskFocusProgress()

    /**
     * Runs the three clears in one transaction, so sessions, interruptions and task counters are
     * wiped together or not at all.
     */
    @Transaction
    suspend fun clearFocusHistory() {
        deleteAllFocusSessions()
        deleteAllFocusInterruptions()
        resetAllTaskFocusProgress()
    }
}
