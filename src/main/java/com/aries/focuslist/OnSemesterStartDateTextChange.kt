/*
 * Forwards each raw semester start date text to SettingsViewModel.onSemesterStartDateTextChange
 * without parsing it here.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.SettingsViewModel

class OnSemesterStartDateTextChange(private val viewModel: SettingsViewModel) : (String) -> Unit {
    override fun invoke(text: String) {
        viewModel.onSemesterStartDateTextChange(text)
    }
}
