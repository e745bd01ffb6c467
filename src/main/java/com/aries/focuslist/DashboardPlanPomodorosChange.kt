/*
 * Text-change callback for the pomodoro count field: each edit's whole text reaches
 * DashboardViewModel.onPlanPomodorosChange without any checking here.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.DashboardViewModel

/**
 * Forwards the raw pomodoro count text; the view model keeps only digits.
 */
internal class DashboardPlanPomodorosChange(private val viewModel: DashboardViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onPlanPomodorosChange(value)
    }
}
