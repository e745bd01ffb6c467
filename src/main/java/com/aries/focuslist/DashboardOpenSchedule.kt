/*
 * Callback object whose invocation passes the schedule route to navigateSingle with the held
 * navigation controller.
 */
package com.aries.focuslist

import androidx.navigation.NavHostController

/**
 * Opens the schedule tab from the dashboard's course card.
 */
internal class DashboardOpenSchedule(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navigateSingle(navController, "schedule")
    }
}
