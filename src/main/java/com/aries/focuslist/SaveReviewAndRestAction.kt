/*
 * Saves a review, then follows the auto-rest setting. When it is on, rest starts and the caller's
 * rest route opens. When it is off, the next focus is prepared and the fixed home route opens.
 */
package com.aries.focuslist

import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.aries.focuslist.domain.model.FocusFeeling
import com.aries.focuslist.viewmodel.PomodoroUiState
import com.aries.focuslist.viewmodel.PomodoroViewModel

internal class SaveReviewAndRestAction(
    private val pomodoroViewModel: PomodoroViewModel,
    private val navController: NavHostController,
    private val restRoute: String,
    private val pomodoroUiState: State<PomodoroUiState>
) : (FocusFeeling, String) -> Unit {
    override fun invoke(feeling: FocusFeeling, note: String) {
        pomodoroViewModel.saveReview(feeling, note)
        // autoEnterRest is read only after saveReview returns, from the live State rather than a
        // captured copy.
        if (pomodoroUiState.value.autoEnterRest) {
            pomodoroViewModel.startRest()
            // Single-top here matches the home branch, so repeated saves don't stack duplicate
            // pages.
            navController.navigate(restRoute, SingleTopNavOptions)
        } else {
            pomodoroViewModel.prepareNextFocus()
            navController.navigate("home") {
                launchSingleTop = true
            }
        }
    }
}
