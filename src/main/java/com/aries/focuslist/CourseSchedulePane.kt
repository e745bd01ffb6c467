package com.aries.focuslist

import android.content.Context

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.aries.focuslist.ui.screen.CourseScheduleScreen
import com.aries.focuslist.viewmodel.CourseScheduleUiState
import com.aries.focuslist.viewmodel.CourseScheduleViewModel

/**
 * Content of the course schedule destination: renders the schedule screen and wires its
 * callbacks to the view model, the navigation controller and the privacy policy link.
 */
internal fun courseSchedulePane(
    innerPadding: PaddingValues,
    courseScheduleViewModel: CourseScheduleViewModel,
    courseUiState: State<CourseScheduleUiState>,
    navController: NavHostController,
    courseFormRoute: String,
    context: Context,
    privacyUrl: String,
    aboutRoute: String
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    CourseScheduleScreen(
        uiState = courseUiState.value,
        innerPadding = innerPadding,
        onAddCourse = {
            courseScheduleViewModel.startAddCourse()
            navController.navigate(courseFormRoute) { launchSingleTop = true }
        },
        onOpenTasks = { navigateSingle(navController, "todo") },
        onOpenHistory = { navigateSingle(navController, "history") },
        onOpenStats = { navigateSingle(navController, "stats") },
        onOpenPlan = { navigateSingle(navController, "home") },
        onOpenSettings = { navigateSingle(navController, "settings") },
        onOpenPrivacy = { openPrivacyPolicy(context, privacyUrl) },
        onOpenAbout = { navigateSingle(navController, aboutRoute) },
        onSelectCourse = { courseId -> courseScheduleViewModel.selectCourse(courseId) },
        onEditCourse = { courseId ->
            courseScheduleViewModel.startEditCourse(courseId)
            navController.navigate(courseFormRoute) { launchSingleTop = true }
        },
        onDeleteCourse = { courseScheduleViewModel.deleteSelectedCourse() },
        onDismissCourse = { courseScheduleViewModel.dismissCourseDetail() },
        onPreviewFocus = { courseScheduleViewModel.createFocusTaskForSelected("预习", 15) },
        onReviewFocus = { courseScheduleViewModel.createFocusTaskForSelected("复习", 25) },
        onStartCourseFocus = { courseScheduleViewModel.createFocusTaskForSelected("专注", 25) },
        onCreateReviewTask = { courseScheduleViewModel.createReviewTaskForSelected() },
    )
}
