package com.aries.focuslist

import com.aries.focuslist.viewmodel.CourseScheduleViewModel

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Callable reference bound to onNameChange; arity 1 and descriptor must match its String
 * parameter.
 */
private class CourseNameChangeReference(receiver: Any) : FunctionReferenceImpl(
    1,
    receiver,
    CourseScheduleViewModel::class.java,
    "onNameChange",
    "onNameChange(Ljava/lang/String;)V",
    0
),
    Function1<String, Unit> {
    /**
     * A receiver other than CourseScheduleViewModel throws ClassCastException here.
     */
    override fun invoke(p1: String) {
        (receiver as CourseScheduleViewModel).onNameChange(p1)
    }
}
