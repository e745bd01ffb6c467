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
    pomodoroUiState: State<PomodoroUiState>,
    navController: NavHostController,
    focusRoute: String
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    PomodoroScreen(
        uiState = pomodoroUiState.value,
        innerPadding = innerPadding,
        onSelectMode = PomodoroModeSelector(pomodoroViewModel),
        onCustomMinutesChange = PomodoroCustomFocusMinutes(pomodoroViewModel),
        onSelectTask = PomodoroTaskSelector(pomodoroViewModel),
        onRingReminderChange = PomodoroRingReminder(pomodoroViewModel),
        onVibrationReminderChange = PomodoroVibrationReminder(pomodoroViewModel),
        onAutoEnterRestChange = PomodoroAutoEnterRest(pomodoroViewModel),
        onStartFocus = PomodoroStartFocusAction(pomodoroViewModel, navController, focusRoute),
    )
}
