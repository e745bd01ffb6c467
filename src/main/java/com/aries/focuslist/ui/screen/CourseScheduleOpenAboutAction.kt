/*
 * Sets the shared expanded flag to false first, then calls the about callback, so the flag is
 * reset before the callback runs.
 */
package com.aries.focuslist.ui.screen

import androidx.compose.runtime.MutableState

private class CourseScheduleOpenAboutAction(
    private val onOpenAbout: () -> Unit,
    private val moreExpandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        moreExpandedState.value = false
        onOpenAbout()
    }
}
