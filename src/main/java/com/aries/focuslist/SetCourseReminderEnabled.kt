/*
 * Forwards the Boolean toggle state to SettingsViewModel.setCourseReminderEnabled as a
 * one-argument callback.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.SettingsViewModel

class SetCourseReminderEnabled(private val viewModel: SettingsViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setCourseReminderEnabled(enabled)
    }
}
