/*
 * Resets the shared expanded flag to false first, then calls the stats callback; swapping these
 * lines would change when the flag drops.
 */
package com.aries.focuslist.ui.screen

import androidx.compose.runtime.MutableState

private class CourseScheduleOpenStatsAction(
    private val onOpenStats: () -> Unit,
    private val moreExpandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        moreExpandedState.value = false
        onOpenStats()
    }
}
