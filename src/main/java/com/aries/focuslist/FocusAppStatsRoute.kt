/*
 * Renders the stats destination: it reads StatsUiState from the held State and passes it, with the
 * padding, to StatsScreen, which gets no callbacks from this route.
 */
package com.aries.focuslist

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import com.aries.focuslist.ui.screen.StatsScreen
import com.aries.focuslist.viewmodel.StatsUiState

class FocusAppStatsRoute(
    private val innerPadding: PaddingValues,
    private val statsUiState: State<StatsUiState>
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        StatsScreen(
            uiState = statsUiState.value,
            contentPadding = innerPadding
        )
    }
}
