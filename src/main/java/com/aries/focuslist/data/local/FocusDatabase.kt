/*
 * Declares the Room database over five entity tables at schema version 4, with hand-written
 * migrations for older files. Each migration assumes the schema left by the one before:
 * MIGRATION_2_3 alters the focus_sessions table that MIGRATION_1_2 creates. An upgrade from
 * version 1 therefore needs all three applied in order. Only the task DAO is exposed from here.
 */
package com.aries.focuslist.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Room validates a migrated schema against these entities, so each migration's SQL must produce
 * the same columns, types, nullability and defaults the entities declare.
 */
@Database(
    entities = [
        TaskEntity::class,
        FocusSessionEntity::class,
        FocusInterruptionEntity::class,
        FocusPlanEntity::class,
        CourseEntity::class
    ],
    version = 4,
    exportSchema = false
)
abstract class FocusDatabase : RoomDatabase() {
    abstract fun taskDao(): TaskDao

    companion object {
        /**
         * This is the file name Room opens on disk; a different name would open a separate, empty
         * database rather than migrate this one.
         */
        const val DATABASE_NAME = "focus_database"

        /**
         * NOT NULL columns need a DEFAULT so SQLite can fill rows that already exist, while
         * dueDateMillis is nullable and stays null for old tasks.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE tasks ADD COLUMN priority TEXT NOT NULL DEFAULT 'MEDIUM'")
                db.execSQL("ALTER TABLE tasks ADD COLUMN dueDateMillis INTEGER")
                db.execSQL("ALTER TABLE tasks ADD COLUMN totalFocusSeconds INTEGER NOT NULL DEFAULT 0")
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS focus_sessions (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        taskId INTEGER,
                        durationSeconds INTEGER NOT NULL,
                        completedAt INTEGER NOT NULL
                    )
                    """.trimIndent()
                )
            }
        }

        /**
         * Extends tasks with pomodoro counts, status, note and completion time, adds session
         * detail columns, then creates the interruption and plan tables.
         */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE tasks ADD COLUMN estimatedPomodoros INTEGER NOT NULL DEFAULT 4")
                db.execSQL("ALTER TABLE tasks ADD COLUMN completedPomodoros INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE tasks ADD COLUMN status TEXT NOT NULL DEFAULT 'NOT_STARTED'")
                db.execSQL("ALTER TABLE tasks ADD COLUMN note TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE tasks ADD COLUMN completedAtMillis INTEGER")
                // Backfills the new status from the older completed flag so finished tasks don't
                // read as NOT_STARTED; it has to run after the status column is added.
                db.execSQL("UPDATE tasks SET status = 'COMPLETED' WHERE completed = 1")

                db.execSQL("ALTER TABLE focus_sessions ADD COLUMN startedAt INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE focus_sessions ADD COLUMN interruptionCount INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE focus_sessions ADD COLUMN feeling TEXT")
                db.execSQL("ALTER TABLE focus_sessions ADD COLUMN note TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE focus_sessions ADD COLUMN modeName TEXT NOT NULL DEFAULT '快速专注'")
                db.execSQL("ALTER TABLE focus_sessions ADD COLUMN endedManually INTEGER NOT NULL DEFAULT 0")
                // Derives a start time for old sessions by converting the duration from seconds to
                // milliseconds, e.g. completedAt 2,000,000 with durationSeconds 1500 gives
                // startedAt 500,000. WHERE startedAt = 0 limits this to rows that just received
                // the column default.
                db.execSQL(
                    """
                    UPDATE focus_sessions
                    SET startedAt = completedAt - durationSeconds * 1000
                    WHERE startedAt = 0
                    """.trimIndent()
                )

                // Interruptions reference a session by its start timestamp, not by session id, and
                // taskId may be null.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS focus_interruptions (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        sessionStartedAt INTEGER NOT NULL,
                        taskId INTEGER,
                        reason TEXT NOT NULL,
                        occurredAt INTEGER NOT NULL
                    )
                    """.trimIndent()
                )
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS focus_plans (
                        id INTEGER PRIMARY KEY NOT NULL,
                        name TEXT NOT NULL,
                        dailyGoalMinutes INTEGER NOT NULL,
                        dailyGoalPomodoros INTEGER NOT NULL,
                        periodDays INTEGER NOT NULL,
                        startDateMillis INTEGER NOT NULL,
                        createdAt INTEGER NOT NULL
                    )
                    """.trimIndent()
                )
            }
        }

        /**
         * Creates courses column for column as CourseEntity declares it, including the weekType
         * 'EVERY' and color defaults.
         */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS courses (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        name TEXT NOT NULL,
                        location TEXT NOT NULL DEFAULT '',
                        teacher TEXT NOT NULL DEFAULT '',
                        dayOfWeek INTEGER NOT NULL,
                        startPeriod INTEGER NOT NULL,
                        endPeriod INTEGER NOT NULL,
                        startTime TEXT NOT NULL DEFAULT '',
                        endTime TEXT NOT NULL DEFAULT '',
                        startWeek INTEGER NOT NULL,
                        endWeek INTEGER NOT NULL,
                        weekType TEXT NOT NULL DEFAULT 'EVERY',
                        color TEXT NOT NULL DEFAULT '#DCEBE4',
                        note TEXT NOT NULL DEFAULT '',
                        createdAt INTEGER NOT NULL,
                        updatedAt INTEGER NOT NULL
                    )
                    """.trimIndent()
                )
                // focus_sessions was created without the indices FocusSessionEntity declares, and
                // Room's schema check compares them too.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_focus_sessions_completedAt ON focus_sessions (completedAt)")
                // IF NOT EXISTS lets both index statements run without error on databases that
                // already have these indices.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_focus_sessions_taskId ON focus_sessions (taskId)")
            }
        }
    }
}
