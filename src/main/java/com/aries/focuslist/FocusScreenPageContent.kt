/*
 * Builds the running-focus page. MinimalFocusScreen gets the current pomodoro state and callbacks
 * that pause or resume, end focus early, log an interruption, or pop back to the previous page.
 */
package com.aries.focuslist

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.aries.focuslist.ui.screen.MinimalFocusScreen
import com.aries.focuslist.viewmodel.PomodoroUiState
import com.aries.focuslist.viewmodel.PomodoroViewModel

internal class FocusScreenPageContent(
    private val innerPadding: PaddingValues,
    private val pomodoroViewModel: PomodoroViewModel,
    private val pomodoroUiState: State<PomodoroUiState>,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        MinimalFocusScreen(
            uiState = pomodoroUiState.value,
            innerPadding = innerPadding,
            onPauseOrResume = PomodoroToggleAction(pomodoroViewModel, pomodoroUiState),
            onEnd = EndFocusEarlyReference(pomodoroViewModel),
            onRecordInterruption = RecordInterruptionReference(pomodoroViewModel),
            onBackToRegular = PopBackStackAction(navController)
        )
    }
}
