package com.aries.focuslist

import com.aries.focuslist.viewmodel.PomodoroViewModel

/**
 * Bound to endFocusEarly of the given view model.
 */
internal class EndFocusEarlyReference(private val receiver: PomodoroViewModel) :
    () -> Unit {
    override fun invoke() {
        receiver.endFocusEarly()
    }
}
