/*
 * No-argument callback that starts the prepared focus session in the view model, then opens the
 * focus route.
 */
package com.aries.focuslist

import androidx.navigation.NavHostController

import com.aries.focuslist.viewmodel.PomodoroViewModel

internal class PomodoroStartFocusAction(
    private val pomodoroViewModel: PomodoroViewModel,
    private val navController: NavHostController,
    private val focusRoute: String,
) : Function0<Unit> {
    override fun invoke() {
        pomodoroViewModel.startPreparedFocus()
        navController.navigate(focusRoute) {
            // Reuses the focus destination if it is already on top of the back stack.
            launchSingleTop = true
        }
    }
}
