/*
 * Forwards an Int minute count to SettingsViewModel.setCourseReminderMinutes without checking its
 * range here.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.SettingsViewModel

class SetCourseReminderMinutes(private val viewModel: SettingsViewModel) : (Int) -> Unit {
    override fun invoke(minutes: Int) {
        viewModel.setCourseReminderMinutes(minutes)
    }
}
