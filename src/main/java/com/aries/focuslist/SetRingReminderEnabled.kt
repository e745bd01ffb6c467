/*
 * Forwards the Boolean toggle state to SettingsViewModel.setRingReminderEnabled as a one-argument
 * callback.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.SettingsViewModel

class SetRingReminderEnabled(private val viewModel: SettingsViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setRingReminderEnabled(enabled)
    }
}
