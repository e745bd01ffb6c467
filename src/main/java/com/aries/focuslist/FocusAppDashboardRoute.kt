/*
 * Renders the dashboard destination. Each call reads the current DashboardUiState from the held
 * State and passes it, with the padding, to DashboardScreen along with newly built callback
 * objects. Three callbacks get the NavHostController and five get DashboardViewModel, so
 * navigation and plan edits leave this screen only through them.
 */
package com.aries.focuslist

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.aries.focuslist.ui.screen.DashboardScreen
import com.aries.focuslist.viewmodel.DashboardUiState
import com.aries.focuslist.viewmodel.DashboardViewModel

class FocusAppDashboardRoute(
    private val innerPadding: PaddingValues,
    private val dashboardViewModel: DashboardViewModel,
    private val dashboardUiState: State<DashboardUiState>,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Arguments are passed by position, so this order has to follow DashboardScreen's
        // parameter order.
        DashboardScreen(
            dashboardUiState.value,
            innerPadding,
            DashboardStartTaskFocus(navController),
            DashboardOpenTodo(navController),
            DashboardOpenSchedule(navController),
            DashboardPlanNameChange(dashboardViewModel),
            DashboardPlanMinutesChange(dashboardViewModel),
            DashboardPlanPomodorosChange(dashboardViewModel),
            DashboardPlanPeriodChange(dashboardViewModel),
            DashboardSavePlan(dashboardViewModel)
        )
    }
}
