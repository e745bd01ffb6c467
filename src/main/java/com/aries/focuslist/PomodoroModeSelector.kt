/*
 * Exposes PomodoroViewModel.selectFocusMode as a (FocusModeOption) -> Unit callback that hands
 * each chosen option straight to the view model.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.FocusModeOption
import com.aries.focuslist.viewmodel.PomodoroViewModel

internal class PomodoroModeSelector(
    private val pomodoroViewModel: PomodoroViewModel,
) : Function1<FocusModeOption, Unit> {
    override fun invoke(focusMode: FocusModeOption) = pomodoroViewModel.selectFocusMode(focusMode)
}
