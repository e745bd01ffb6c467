/*
 * Forwards an Int seconds value to SettingsViewModel.setReminderDurationSeconds without checking
 * its range here.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.SettingsViewModel

class SetReminderDurationSeconds(private val viewModel: SettingsViewModel) : (Int) -> Unit {
    override fun invoke(seconds: Int) {
        viewModel.setReminderDurationSeconds(seconds)
    }
}
