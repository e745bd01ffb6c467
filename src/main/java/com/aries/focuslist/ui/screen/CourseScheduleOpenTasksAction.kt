/*
 * Sets the shared expanded flag to false and only then calls the tasks callback, so the flag is
 * reset before the callback runs.
 */
package com.aries.focuslist.ui.screen

import androidx.compose.runtime.MutableState

private class CourseScheduleOpenTasksAction(
    private val onOpenTasks: () -> Unit,
    private val moreExpandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        moreExpandedState.value = false
        onOpenTasks()
    }
}
