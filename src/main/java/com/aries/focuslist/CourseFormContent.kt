/*
 * Binds the course form screen to the course schedule view model. Each field edit is forwarded by
 * method reference to the matching view-model handler, and the form on screen is read from the
 * current value of the shared UI state. Saving gives the view model a callback that pops the back
 * stack, while dismissing pops it directly without calling the view model.
 */
package com.aries.focuslist

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.aries.focuslist.ui.screen.CourseFormScreen
import com.aries.focuslist.viewmodel.CourseScheduleUiState
import com.aries.focuslist.viewmodel.CourseScheduleViewModel

internal class CourseFormContent(
    private val innerPadding: PaddingValues,
    private val courseScheduleViewModel: CourseScheduleViewModel,
    private val courseUiState: State<CourseScheduleUiState>,
    private val navController: NavHostController
) {
    /**
     * Neither the scope nor the back-stack entry is read; the two parameters only match the shape
     * of a navigation content lambda, so an instance can be used as one.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Reading courseUiState.value inside this composable ties it to that State, so each form
        // update from the view model recomposes the screen with the new field values.
        CourseFormScreen(
            form = courseUiState.value.form,
            innerPadding = innerPadding,
            onNameChange = courseScheduleViewModel::onNameChange,
            onLocationChange = courseScheduleViewModel::onLocationChange,
            onTeacherChange = courseScheduleViewModel::onTeacherChange,
            onDayChange = courseScheduleViewModel::onDayOfWeekChange,
            onStartPeriodChange = courseScheduleViewModel::onStartPeriodChange,
            onEndPeriodChange = courseScheduleViewModel::onEndPeriodChange,
            onStartWeekChange = courseScheduleViewModel::onStartWeekChange,
            onEndWeekChange = courseScheduleViewModel::onEndWeekChange,
            onWeekTypeChange = courseScheduleViewModel::onWeekTypeChange,
            onColorChange = courseScheduleViewModel::onColorChange,
            onNoteChange = courseScheduleViewModel::onNoteChange,
            // Leaves the form once the course has been saved
            onSave = { courseScheduleViewModel.saveCourse { navController.popBackStack() } },
            onDismiss = { navController.popBackStack() }
        )
    }
}
