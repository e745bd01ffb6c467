/*
 * Wraps SettingsViewModel.clearFocusHistory as a no-argument callback, passing nothing else
 * through.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.SettingsViewModel

class ClearFocusHistory(private val viewModel: SettingsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearFocusHistory()
    }
}
