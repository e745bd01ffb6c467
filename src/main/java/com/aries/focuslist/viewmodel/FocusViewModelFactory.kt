/*
 * Builds each screen's ViewModel by matching the requested class and passing it repositories from
 * the shared AppContainer. An unlisted class throws IllegalStateException.
 */
package com.aries.focuslist.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.aries.focuslist.di.AppContainer

/**
 * ViewModel 工厂。
 */
class FocusViewModelFactory(
    private val appContainer: AppContainer
) : ViewModelProvider.Factory {
    /**
     * Each branch casts a concrete ViewModel to the generic T, so the cast is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Branches are tried top to bottom and the first match wins. A request for ViewModel
        // itself also matches here and gets a DashboardViewModel.
        return when {
            modelClass.isAssignableFrom(DashboardViewModel::class.java) -> {
                DashboardViewModel(
                    appContainer.taskRepository,
                    appContainer.settingsRepository
                ) as T
            }
            modelClass.isAssignableFrom(CourseScheduleViewModel::class.java) -> {
                CourseScheduleViewModel(
                    appContainer.taskRepository,
                    appContainer.settingsRepository
                ) as T
            }
            // The arguments here are settings first, then tasks, unlike the Dashboard and schedule
            // branches.
            modelClass.isAssignableFrom(PomodoroViewModel::class.java) -> {
                PomodoroViewModel(
                    appContainer.settingsRepository,
                    appContainer.taskRepository
                ) as T
            }
            modelClass.isAssignableFrom(TodoViewModel::class.java) -> {
                TodoViewModel(appContainer.taskRepository) as T
            }
            modelClass.isAssignableFrom(SettingsViewModel::class.java) -> {
                SettingsViewModel(appContainer.settingsRepository, appContainer.taskRepository) as T
            }
            modelClass.isAssignableFrom(StatsViewModel::class.java) -> {
                StatsViewModel(appContainer.taskRepository, appContainer.settingsRepository) as T
            }
            modelClass.isAssignableFrom(HistoryViewModel::class.java) -> {
                HistoryViewModel(appContainer.taskRepository) as T
            }
            else -> throw IllegalStateException("未知的 ViewModel 类型: ${modelClass.name}")
        }
    }
}
