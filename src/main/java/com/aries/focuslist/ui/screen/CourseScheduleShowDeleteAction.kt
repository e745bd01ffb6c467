/*
 * Callable that only sets the shared confirmation flag to true, with no callback of its own.
 */
package com.aries.focuslist.ui.screen

import androidx.compose.runtime.MutableState

private class CourseScheduleShowDeleteAction(
    private val showDeleteConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = true
    }
}
