/*
 * Resets the shared expanded flag to false before calling the history callback, so the flag is
 * already false while the callback runs.
 */
package com.aries.focuslist.ui.screen

import androidx.compose.runtime.MutableState

private class CourseScheduleOpenHistoryAction(
    private val onOpenHistory: () -> Unit,
    private val moreExpandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        moreExpandedState.value = false
        onOpenHistory()
    }
}
