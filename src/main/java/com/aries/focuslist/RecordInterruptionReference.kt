package com.aries.focuslist

import com.aries.focuslist.domain.model.InterruptionReason
import com.aries.focuslist.viewmodel.PomodoroViewModel

/**
 * Bound to recordInterruption of the given view model; takes its one InterruptionReason.
 */
internal class RecordInterruptionReference(private val receiver: PomodoroViewModel) :
    (InterruptionReason) -> Unit {
    override fun invoke(reason: InterruptionReason) {
        receiver.recordInterruption(reason)
    }
}
