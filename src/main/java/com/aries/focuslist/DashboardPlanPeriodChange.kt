/*
 * Selection callback for the plan period chips: the picked day count goes straight to
 * onPlanPeriodChange.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.DashboardViewModel

/**
 * Forwards the chosen plan period in days.
 */
internal class DashboardPlanPeriodChange(private val viewModel: DashboardViewModel) : (Int) -> Unit {
    override fun invoke(days: Int) {
        viewModel.onPlanPeriodChange(days)
    }
}
