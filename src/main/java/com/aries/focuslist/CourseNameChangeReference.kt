package com.aries.focuslist

import com.aries.focuslist.viewmodel.CourseScheduleViewModel

/**
 * Callable bound to onNameChange; takes its String parameter.
 */
private class CourseNameChangeReference(private val receiver: CourseScheduleViewModel) :
    Function1<String, Unit> {
    override fun invoke(value: String) {
        receiver.onNameChange(value)
    }
}
