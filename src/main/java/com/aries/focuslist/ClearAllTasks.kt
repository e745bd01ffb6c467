/*
 * Wraps SettingsViewModel.clearAllTasks as a no-argument callback object.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.SettingsViewModel

class ClearAllTasks(private val viewModel: SettingsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearAllTasks()
    }
}
