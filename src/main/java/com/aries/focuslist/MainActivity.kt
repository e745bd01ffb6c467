/*
 * Entry activity that builds every screen's view model through one factory backed by the
 * application-wide container, then hands them all to FocusApp. The view models are scoped to this
 * activity through ViewModelProvider, so a configuration change gets back the same instances
 * instead of new ones. Only the settings state is collected here, and its dark-mode flag picks the
 * theme that wraps the whole UI.
 */
package com.aries.focuslist

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.aries.focuslist.ui.theme.FocusTheme
import com.aries.focuslist.viewmodel.CourseScheduleViewModel
import com.aries.focuslist.viewmodel.DashboardViewModel
import com.aries.focuslist.viewmodel.FocusViewModelFactory
import com.aries.focuslist.viewmodel.HistoryViewModel
import com.aries.focuslist.viewmodel.PomodoroViewModel
import com.aries.focuslist.viewmodel.SettingsViewModel
import com.aries.focuslist.viewmodel.StatsViewModel
import com.aries.focuslist.viewmodel.TodoViewModel

/**
 * The launcher: gets the seven view models from the application's container and shows FocusApp
 * in the theme that the dark-mode setting picks.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast needs the process's Application to be FocusApplication; any other class makes
        // it throw ClassCastException.
        val container = (application as FocusApplication).container
        val provider = ViewModelProvider(this, FocusViewModelFactory(container))
        val dashboardViewModel = provider[DashboardViewModel::class.java]
        val courseScheduleViewModel = provider[CourseScheduleViewModel::class.java]
        val pomodoroViewModel = provider[PomodoroViewModel::class.java]
        val todoViewModel = provider[TodoViewModel::class.java]
        val settingsViewModel = provider[SettingsViewModel::class.java]
        val statsViewModel = provider[StatsViewModel::class.java]
        val historyViewModel = provider[HistoryViewModel::class.java]
        setContent {
            // Lifecycle-aware collection pauses while the activity is below STARTED, and each new
            // settings value recomposes the theme and everything inside it.
            val settings by settingsViewModel.uiState.collectAsStateWithLifecycle()
            FocusTheme(darkTheme = settings.isDarkMode) {
                FocusApp(
                    dashboardViewModel = dashboardViewModel,
                    courseScheduleViewModel = courseScheduleViewModel,
                    pomodoroViewModel = pomodoroViewModel,
                    todoViewModel = todoViewModel,
                    settingsViewModel = settingsViewModel,
                    statsViewModel = statsViewModel,
                    historyViewModel = historyViewModel
                )
            }
        }
    }
}
