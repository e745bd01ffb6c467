package com.aries.focuslist

import com.aries.focuslist.viewmodel.PomodoroViewModel

/**
 * Bound to extendRestByFiveMinutes of the given view model.
 */
internal class ExtendRestReference(private val receiver: PomodoroViewModel) :
    () -> Unit {
    override fun invoke() {
        receiver.extendRestByFiveMinutes()
    }
}
