package com.aries.focuslist

import androidx.navigation.NavHostController

/**
 * Opens the to-do list from the dashboard.
 */
internal class DashboardOpenTodo(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navigateSingle(navController, "todo")
    }
}
