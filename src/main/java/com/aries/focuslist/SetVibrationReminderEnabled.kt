/*
 * Forwards the Boolean toggle state to SettingsViewModel.setVibrationReminderEnabled as a
 * one-argument callback.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.SettingsViewModel

class SetVibrationReminderEnabled(private val viewModel: SettingsViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setVibrationReminderEnabled(enabled)
    }
}
