/*
 * Runs the delete callback first, then sets the shared confirmation flag to false once deletion
 * has been requested.
 */
package com.aries.focuslist.ui.screen

import androidx.compose.runtime.MutableState

private class CourseScheduleConfirmDeleteAction(
    private val onDeleteCourse: () -> Unit,
    private val showDeleteConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onDeleteCourse()
        showDeleteConfirm.value = false
    }
}
