package com.aries.focuslist

import com.aries.focuslist.viewmodel.PomodoroViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound to endFocusEarly; arity 0 and signature must match that method.
 */
internal class EndFocusEarlyReference(receiver: PomodoroViewModel) :
    FunctionReferenceImpl(0, receiver, PomodoroViewModel::class.java, "endFocusEarly", "endFocusEarly()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as PomodoroViewModel).endFocusEarly()
    }
}
