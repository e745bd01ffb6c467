/*
 * Builds the data layer on demand: a Room database with three migrations, a preferences store, and
 * the task and settings repositories that wrap them. Nothing is created until first access, so
 * reading taskRepository is what opens the database.
 */
package com.aries.focuslist.di

import android.content.Context
import androidx.room.Room
import com.aries.focuslist.data.local.FocusDatabase
import com.aries.focuslist.data.preferences.SettingsPreferences
import com.aries.focuslist.data.repository.DefaultSettingsRepository
import com.aries.focuslist.data.repository.OfflineTaskRepository
import com.aries.focuslist.domain.repository.SettingsRepository
import com.aries.focuslist.domain.repository.TaskRepository

class AppContainer(context: Context) {
    /**
     * Keeps the application context rather than the passed one, so a container built from an
     * activity does not hold on to that activity.
     */
    private val appContext = context.applicationContext

    private val database: FocusDatabase by lazy {
        Room.databaseBuilder(
            appContext,
            FocusDatabase::class.java,
            FocusDatabase.DATABASE_NAME
        ).addMigrations(
            FocusDatabase.MIGRATION_1_2,
            FocusDatabase.MIGRATION_2_3,
            FocusDatabase.MIGRATION_3_4
        ).build()
    }

    private val settingsPreferences by lazy {
        SettingsPreferences(appContext)
    }

    val taskRepository: TaskRepository by lazy {
        OfflineTaskRepository(database.taskDao())
    }

    val settingsRepository: SettingsRepository by lazy {
        DefaultSettingsRepository(settingsPreferences)
    }
}
