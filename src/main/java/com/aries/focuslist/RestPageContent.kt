/*
 * Builds the rest page. RestScreen gets the current pomodoro state and three callbacks. Skipping
 * rest calls skipRest and next focus calls prepareNextFocus, and both then open the prepare route.
 * Extending calls the view model's five-minute extension and stays on this page.
 */
package com.aries.focuslist

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.aries.focuslist.ui.screen.RestScreen
import com.aries.focuslist.viewmodel.PomodoroUiState
import com.aries.focuslist.viewmodel.PomodoroViewModel

internal class RestPageContent(
    private val innerPadding: PaddingValues,
    private val pomodoroViewModel: PomodoroViewModel,
    private val pomodoroUiState: State<PomodoroUiState>,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        RestScreen(
            state = pomodoroUiState.value,
            contentPadding = innerPadding,
            onSkipRest = SkipRestAndPrepare(pomodoroViewModel, navController),
            onExtendFiveMinutes = ExtendRestReference(pomodoroViewModel),
            onNextFocus = PrepareNextFocusAction(pomodoroViewModel, navController)
        )
    }
}
