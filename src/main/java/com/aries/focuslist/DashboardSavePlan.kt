/*
 * Save callback for the plan form: invoking it does nothing but call savePlan on the held view
 * model.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.DashboardViewModel

/**
 * Saves the plan form; blank or invalid fields fall back to defaults in the view model.
 */
internal class DashboardSavePlan(private val viewModel: DashboardViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.savePlan()
    }
}
