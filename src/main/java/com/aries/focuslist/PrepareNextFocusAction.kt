/*
 * Readies the view model for the next focus, then opens the prepare route.
 */
package com.aries.focuslist

import androidx.navigation.NavHostController
import com.aries.focuslist.viewmodel.PomodoroViewModel

internal class PrepareNextFocusAction(
    private val pomodoroViewModel: PomodoroViewModel,
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        pomodoroViewModel.prepareNextFocus()
        navController.navigate("prepare") {
            // Keeps a prepare page that is already on top from being pushed a second time.
            launchSingleTop = true
        }
    }
}
