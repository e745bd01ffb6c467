/*
 * Builds the mine tab screen from the dashboard state and turns each entry into a call. Most
 * entries pass a fixed route string to navigateSingle, the about entry uses the route given to the
 * constructor, and the privacy entry calls openPrivacyPolicy with the stored context and URL.
 */
package com.aries.focuslist

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.aries.focuslist.ui.screen.MyScreen
import com.aries.focuslist.viewmodel.DashboardUiState

/**
 * Routes each entry of the mine tab to a destination. The about route and the privacy link are
 * supplied by the caller.
 */
internal class MineRouteContent(
    private val innerPadding: PaddingValues,
    private val dashboardUiState: State<DashboardUiState>,
    private val navController: NavHostController,
    private val context: Context,
    private val privacyUrl: String,
    private val aboutRoute: String
) {
    /**
     * The scope and back-stack entry are unused; they only match the parameters of a navigation
     * content lambda.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Reading dashboardUiState.value here means a change to that State recomposes the screen.
        MyScreen(
            dashboardUiState = dashboardUiState.value,
            innerPadding = innerPadding,
            onOpenTodoManager = { navigateSingle(navController, "todo") },
            onOpenHistory = { navigateSingle(navController, "history") },
            onOpenStatistics = { navigateSingle(navController, "stats") },
            onOpenPomodoro = { navigateSingle(navController, "home") },
            onOpenSettings = { navigateSingle(navController, "settings") },
            onOpenPrivacyPolicy = { openPrivacyPolicy(context, privacyUrl) },
            onOpenAbout = { navigateSingle(navController, aboutRoute) }
        )
    }
}
