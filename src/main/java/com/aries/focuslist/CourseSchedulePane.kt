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
    courseUiStateDelegate: State<CourseScheduleUiState>,
    navController: NavHostController,
    courseFormRoute: String,
    context: Context,
    privacyUrl: String,
    aboutRoute: String
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    CourseScheduleScreen(
        courseUiState = courseUiStateDelegate.value,
        paddingValues = innerPadding,
        onAddCourse = {
            courseScheduleViewModel.startAddCourse()
            navController.navigate(courseFormRoute) { launchSingleTop = true }
        },
        onNavigateTodo = { navigateSingle(navController, "todo") },
        onNavigateHistory = { navigateSingle(navController, "history") },
        onNavigateStats = { navigateSingle(navController, "stats") },
        onNavigateFocus = { navigateSingle(navController, "home") },
        onNavigateSettings = { navigateSingle(navController, "settings") },
        onOpenPrivacyPolicy = { openPrivacyPolicy(context, privacyUrl) },
        onOpenAbout = { navigateSingle(navController, aboutRoute) },
        onSelectCourse = { courseId -> courseScheduleViewModel.selectCourse(courseId) },
        onEditCourse = { courseId ->
            courseScheduleViewModel.startEditCourse(courseId)
            navController.navigate(courseFormRoute) { launchSingleTop = true }
        },
        onDeleteCourse = { courseScheduleViewModel.deleteSelectedCourse() },
        onDismissCourseDetail = { courseScheduleViewModel.dismissCourseDetail() },
        onFocus15 = { courseScheduleViewModel.createFocusTaskForSelected("预习", 15) },
        onFocus25 = { courseScheduleViewModel.createFocusTaskForSelected("复习", 25) },
        onDeepFocus25 = { courseScheduleViewModel.createFocusTaskForSelected("专注", 25) },
        onGenerateReview = { courseScheduleViewModel.createReviewTaskForSelected() },
    )
}
