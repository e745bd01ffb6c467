/*
 * Wraps HistoryViewModel.dismissDetail as a no-argument callback that HistoryScreen gets as
 * onDismissDetail.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.HistoryViewModel

class DismissHistoryDetail(private val viewModel: HistoryViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.dismissDetail()
    }
}
