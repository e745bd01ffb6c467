/*
 * Forwards each raw focus duration text to SettingsViewModel.onFocusDurationTextChange without
 * parsing it here.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.SettingsViewModel

class OnFocusDurationTextChange(private val viewModel: SettingsViewModel) : (String) -> Unit {
    override fun invoke(text: String) {
        viewModel.onFocusDurationTextChange(text)
    }
}
