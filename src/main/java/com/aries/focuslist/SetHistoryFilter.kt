/*
 * Passes the selected HistoryFilter to HistoryViewModel.setFilter; HistoryScreen gets it as
 * onFilterChange.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.HistoryFilter
import com.aries.focuslist.viewmodel.HistoryViewModel

class SetHistoryFilter(private val viewModel: HistoryViewModel) : (HistoryFilter) -> Unit {
    override fun invoke(filter: HistoryFilter) {
        viewModel.setFilter(filter)
    }
}
