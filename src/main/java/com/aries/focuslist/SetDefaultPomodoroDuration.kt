/*
 * Forwards an Int duration to SettingsViewModel.setDefaultPomodoroDuration without checking its
 * range here.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.SettingsViewModel

class SetDefaultPomodoroDuration(private val viewModel: SettingsViewModel) : (Int) -> Unit {
    override fun invoke(duration: Int) {
        viewModel.setDefaultPomodoroDuration(duration)
    }
}
