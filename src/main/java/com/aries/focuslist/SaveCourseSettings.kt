/*
 * Wraps SettingsViewModel.saveCourseSettings as a no-argument callback for a save action.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.SettingsViewModel

class SaveCourseSettings(private val viewModel: SettingsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.saveCourseSettings()
    }
}
