/*
 * Text-change callback for the plan minutes field: each edit goes unchanged to
 * DashboardViewModel.onPlanMinutesChange.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.DashboardViewModel

/**
 * Forwards the raw minutes text; the view model keeps only digits.
 */
internal class DashboardPlanMinutesChange(private val viewModel: DashboardViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onPlanMinutesChange(value)
    }
}
