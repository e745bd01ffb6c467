package com.aries.focuslist

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.aries.focuslist.ui.screen.PomodoroScreen
import com.aries.focuslist.viewmodel.PomodoroUiState
import com.aries.focuslist.viewmodel.PomodoroViewModel

/**
 * Content of the pomodoro destination: renders the pomodoro screen and wires its
 * callbacks to the view model and the navigation controller.
 */
internal fun pomodoroPane(
    innerPadding: PaddingValues,
    pomodoroViewModel: PomodoroViewModel,
    pomodoroUiStateDelegate: State<PomodoroUiState>,
    navController: NavHostController,
    focusRoute: String
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    PomodoroScreen(
        pomodoroUiState = pomodoroUiStateDelegate.value,
        paddingValues = innerPadding,
        onSelectedMinutesChange = { pomodoroViewModel.setSelectedMinutes(it) },
        onSelectedModeChange = { pomodoroViewModel.setSelectedMode(it) },
        onStart = { pomodoroViewModel.start(it) },
        onReset = { pomodoroViewModel.reset(it) },
        onPreferenceChange = { pomodoroViewModel.setPomodoroPreference(it) },
        onTaskIdChange = { pomodoroViewModel.setSelectedFocusTaskId(it) },
        onGoFocus = { navigateSingle(navController, focusRoute) },
    )
}
