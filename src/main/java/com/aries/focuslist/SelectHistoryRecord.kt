/*
 * Passes the chosen record id to HistoryViewModel.selectRecord; HistoryScreen gets it as
 * onOpenDetail.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.HistoryViewModel

class SelectHistoryRecord(private val viewModel: HistoryViewModel) : (Long) -> Unit {
    override fun invoke(recordId: Long) {
        viewModel.selectRecord(recordId)
    }
}
