/*
 * Callback that does not start a timer itself: it sends the user to the prepare route through
 * navigateSingle.
 */
package com.aries.focuslist

import androidx.navigation.NavHostController

/**
 * Focus on the recommended task starts from the prepare tab, where the task is picked.
 */
internal class DashboardStartTaskFocus(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navigateSingle(navController, "prepare")
    }
}
