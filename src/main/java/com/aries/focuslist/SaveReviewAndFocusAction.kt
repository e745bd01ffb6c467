/*
 * Saves the review with the chosen feeling and note, then sets up the next focus and opens
 * prepare.
 */
package com.aries.focuslist

import androidx.navigation.NavHostController
import com.aries.focuslist.domain.model.FocusFeeling
import com.aries.focuslist.viewmodel.PomodoroViewModel

internal class SaveReviewAndFocusAction(
    private val pomodoroViewModel: PomodoroViewModel,
    private val navController: NavHostController
) : (FocusFeeling, String) -> Unit {
    override fun invoke(feeling: FocusFeeling, note: String) {
        // The save runs first, so the review is stored before prepareNextFocus is called.
        pomodoroViewModel.saveReview(feeling, note)
        pomodoroViewModel.prepareNextFocus()
        navController.navigate("prepare") {
            launchSingleTop = true
        }
    }
}
