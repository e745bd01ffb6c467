package com.aries.focuslist

import com.aries.focuslist.viewmodel.CourseScheduleViewModel

import kotlin.jvm.functions.Function1

/**
 * Callable bound to onNameChange; takes its String parameter.
 */
private class CourseNameChangeReference(private val receiver: Any) :
    Function1<String, Unit> {
    /**
     * A receiver other than CourseScheduleViewModel throws ClassCastException here.
     */
    override fun invoke(p1: String) {
        (receiver as CourseScheduleViewModel).onNameChange(p1)
    }
}
