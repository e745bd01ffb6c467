package com.aries.focuslist

import com.aries.focuslist.viewmodel.DashboardViewModel

/**
 * Forwards the chosen plan period in days.
 */
internal class DashboardAction7(private val viewModel: DashboardViewModel) : (Int) -> Unit {
    override fun invoke(days: Int) {
        viewModel.onPlanPeriodChange(days)
    }
}
