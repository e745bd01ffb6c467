/*
 * Sets the shared expanded flag to false ahead of calling the settings callback, keeping the same
 * reset-then-callback order as the other open actions.
 */
package com.aries.focuslist.ui.screen

import androidx.compose.runtime.MutableState

private class CourseScheduleOpenSettingsAction(
    private val onOpenSettings: () -> Unit,
    private val moreExpandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        moreExpandedState.value = false
        onOpenSettings()
    }
}
