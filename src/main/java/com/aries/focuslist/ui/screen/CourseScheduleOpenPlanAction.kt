/*
 * Sets the shared expanded flag to false, then calls the plan callback; the reset always comes
 * before the callback.
 */
package com.aries.focuslist.ui.screen

import androidx.compose.runtime.MutableState

private class CourseScheduleOpenPlanAction(
    private val onOpenPlan: () -> Unit,
    private val moreExpandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        moreExpandedState.value = false
        onOpenPlan()
    }
}
