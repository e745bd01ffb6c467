/*
 * Forwards each raw max course week text to SettingsViewModel.onMaxCourseWeekTextChange without
 * parsing it here.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.SettingsViewModel

class OnMaxCourseWeekTextChange(private val viewModel: SettingsViewModel) : (String) -> Unit {
    override fun invoke(text: String) {
        viewModel.onMaxCourseWeekTextChange(text)
    }
}
