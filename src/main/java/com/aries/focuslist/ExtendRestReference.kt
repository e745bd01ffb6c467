package com.aries.focuslist

import com.aries.focuslist.viewmodel.PomodoroViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound to extendRestByFiveMinutes; arity 0 and descriptor must match that method.
 */
internal class ExtendRestReference(receiver: PomodoroViewModel) :
    FunctionReferenceImpl(0, receiver, PomodoroViewModel::class.java, "extendRestByFiveMinutes", "extendRestByFiveMinutes()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as PomodoroViewModel).extendRestByFiveMinutes()
    }
}
