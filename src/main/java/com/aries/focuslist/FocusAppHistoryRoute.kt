/*
 * Renders the history destination by reading HistoryUiState from the held State and passing it,
 * with the padding, to HistoryScreen. Filter changes, record selection and detail dismissal all go
 * back to the same HistoryViewModel through three wrapper callbacks.
 */
package com.aries.focuslist

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import com.aries.focuslist.ui.screen.HistoryScreen
import com.aries.focuslist.viewmodel.HistoryUiState
import com.aries.focuslist.viewmodel.HistoryViewModel

class FocusAppHistoryRoute(
    private val innerPadding: PaddingValues,
    private val historyViewModel: HistoryViewModel,
    private val historyUiState: State<HistoryUiState>
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Reading historyUiState.value during composition makes this route recompose whenever that
        // State changes.
        HistoryScreen(
            uiState = historyUiState.value,
            contentPadding = innerPadding,
            onFilterChange = SetHistoryFilter(historyViewModel),
            onOpenDetail = SelectHistoryRecord(historyViewModel),
            onDismissDetail = DismissHistoryDetail(historyViewModel)
        )
    }
}
