/*
 * Clears the shared expanded flag before calling the privacy callback, so any reader of that flag
 * sees false during the callback.
 */
package com.aries.focuslist.ui.screen

import androidx.compose.runtime.MutableState

private class CourseScheduleOpenPrivacyAction(
    private val onOpenPrivacy: () -> Unit,
    private val moreExpandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        moreExpandedState.value = false
        onOpenPrivacy()
    }
}
