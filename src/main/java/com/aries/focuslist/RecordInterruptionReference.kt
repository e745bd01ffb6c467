package com.aries.focuslist

import com.aries.focuslist.domain.model.InterruptionReason
import com.aries.focuslist.viewmodel.PomodoroViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 matches recordInterruption's one InterruptionReason parameter; the descriptor must keep
 * matching its JVM signature.
 */
internal class RecordInterruptionReference(receiver: PomodoroViewModel) :
    FunctionReferenceImpl(1, receiver, PomodoroViewModel::class.java, "recordInterruption", "recordInterruption(Lcom/aries/focuslist/domain/model/InterruptionReason;)V", 0),
    (InterruptionReason) -> Unit {
    override fun invoke(p0: InterruptionReason) {
        (receiver as PomodoroViewModel).recordInterruption(p0)
    }
}
