/*
 * Handles each course-focus event by loading its duration and task into the pomodoro view model,
 * then navigating to the "prepare" route.
 */
package com.aries.focuslist

import androidx.navigation.NavHostController
import com.aries.focuslist.viewmodel.CourseFocusEvent
import com.aries.focuslist.viewmodel.PomodoroViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class CourseFocusCollector(
    private val pomodoroViewModel: PomodoroViewModel,
    private val navController: NavHostController
) : FlowCollector<CourseFocusEvent> {
    override suspend fun emit(event: CourseFocusEvent) {
        pomodoroViewModel.selectDuration(event.durationMinutes)
        pomodoroViewModel.selectTask(event.taskId)
        navController.navigate("prepare") {
            // An existing "prepare" entry on top of the back stack is reused instead of stacking a
            // duplicate.
            launchSingleTop = true
        }
    }
}
