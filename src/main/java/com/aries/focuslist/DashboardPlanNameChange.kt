/*
 * Text-change callback for the plan name field: the field's full text goes unchanged to
 * DashboardViewModel.onPlanNameChange.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.DashboardViewModel

/**
 * Forwards the typed plan name; the view model limits its length.
 */
internal class DashboardPlanNameChange(private val viewModel: DashboardViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onPlanNameChange(value)
    }
}
