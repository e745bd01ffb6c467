/*
 * Adapts PomodoroViewModel.setAutoEnterRest into a (Boolean) -> Unit callback that forwards each
 * toggle value unchanged.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.PomodoroViewModel

internal class PomodoroAutoEnterRest(
    private val pomodoroViewModel: PomodoroViewModel,
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) = pomodoroViewModel.setAutoEnterRest(enabled)
}
