/*
 * Builds the review page shown after a focus session. FocusReviewScreen gets the pending review
 * draft from the shared pomodoro state and three save callbacks. Each callback saves the review
 * and then moves on in its own way: onSave follows the auto-rest setting, onSaveAndNext prepares
 * the next focus, and onSaveAndRest always starts rest.
 */
package com.aries.focuslist

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.aries.focuslist.ui.screen.FocusReviewScreen
import com.aries.focuslist.viewmodel.PomodoroUiState
import com.aries.focuslist.viewmodel.PomodoroViewModel

internal class FocusReviewPageContent(
    private val innerPadding: PaddingValues,
    private val pomodoroUiState: State<PomodoroUiState>,
    private val pomodoroViewModel: PomodoroViewModel,
    private val navController: NavHostController,
    private val restRoute: String
) {
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // The draft is read from State.value inside the composable, so the page recomposes when
        // pendingReview changes.
        FocusReviewScreen(
            draft = pomodoroUiState.value.pendingReview,
            innerPadding = innerPadding,
            onSave = SaveReviewAndRestAction(pomodoroViewModel, navController, restRoute, pomodoroUiState),
            onSaveAndNext = SaveReviewAndFocusAction(pomodoroViewModel, navController),
            onSaveAndRest = SaveReviewAndStartRest(pomodoroViewModel, navController, restRoute)
        )
    }
}
