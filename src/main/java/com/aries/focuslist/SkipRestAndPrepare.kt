/*
 * Ends rest through skipRest and opens the prepare route, reusing it if it is already on top.
 */
package com.aries.focuslist

import androidx.navigation.NavHostController
import com.aries.focuslist.viewmodel.PomodoroViewModel

internal class SkipRestAndPrepare(
    private val pomodoroViewModel: PomodoroViewModel,
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        pomodoroViewModel.skipRest()
        navController.navigate("prepare") {
            launchSingleTop = true
        }
    }
}
