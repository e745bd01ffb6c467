/*
 * Passes raw minute text, unparsed, to PomodoroViewModel.updateCustomFocusMinutes through a
 * (String) -> Unit callback.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.PomodoroViewModel

internal class PomodoroCustomFocusMinutes(
    private val pomodoroViewModel: PomodoroViewModel,
) : Function1<String, Unit> {
    override fun invoke(minutes: String) = pomodoroViewModel.updateCustomFocusMinutes(minutes)
}
