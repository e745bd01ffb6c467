/*
 * Forwards the Boolean dark mode choice to SettingsViewModel.setDarkMode as a one-argument
 * callback.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.SettingsViewModel

class SetDarkMode(private val viewModel: SettingsViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setDarkMode(enabled)
    }
}
