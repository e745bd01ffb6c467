/*
 * Saves a review and always starts rest, whatever autoEnterRest holds, then opens the caller's
 * rest route.
 */
package com.aries.focuslist

import androidx.navigation.NavHostController
import com.aries.focuslist.domain.model.FocusFeeling
import com.aries.focuslist.viewmodel.PomodoroViewModel

internal class SaveReviewAndStartRest(
    private val pomodoroViewModel: PomodoroViewModel,
    private val navController: NavHostController,
    private val restRoute: String
) : (FocusFeeling, String) -> Unit {
    override fun invoke(feeling: FocusFeeling, note: String) {
        pomodoroViewModel.saveReview(feeling, note)
        // Rest is started before navigating, so the rest page opens after startRest has run.
        pomodoroViewModel.startRest()
        navController.navigate(restRoute, SingleTopRestNavOptions)
    }
}
