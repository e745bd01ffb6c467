/*
 * Adapts PomodoroViewModel.setVibrationReminderEnabled into a (Boolean) -> Unit callback that
 * forwards each switch value unchanged.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.PomodoroViewModel

internal class PomodoroVibrationReminder(
    private val pomodoroViewModel: PomodoroViewModel,
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) =
        pomodoroViewModel.setVibrationReminderEnabled(enabled)
}
