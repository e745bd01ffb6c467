/*
 * Registers the app's navigation destinations on a NavGraphBuilder, pairing each route with a
 * content object that receives the shared padding, view models and State holders it needs. The
 * constructor collects these dependencies once, and invoke adds all thirteen composable
 * destinations in a single pass. View models are shared between routes: prepare, focus, review and
 * rest all work on the same PomodoroViewModel, and schedule and the course form share one
 * CourseScheduleViewModel. Some routes are fixed literals, while others come in through the
 * constructor.
 */
package com.aries.focuslist

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.State
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.aries.focuslist.ui.screen.TodoScreen
import com.aries.focuslist.viewmodel.CourseScheduleUiState
import com.aries.focuslist.viewmodel.CourseScheduleViewModel
import com.aries.focuslist.viewmodel.DashboardUiState
import com.aries.focuslist.viewmodel.DashboardViewModel
import com.aries.focuslist.viewmodel.HistoryUiState
import com.aries.focuslist.viewmodel.HistoryViewModel
import com.aries.focuslist.viewmodel.PomodoroUiState
import com.aries.focuslist.viewmodel.PomodoroViewModel
import com.aries.focuslist.viewmodel.SettingsFormState
import com.aries.focuslist.viewmodel.SettingsUiState
import com.aries.focuslist.viewmodel.SettingsViewModel
import com.aries.focuslist.viewmodel.StatsUiState
import com.aries.focuslist.viewmodel.TodoUiState
import com.aries.focuslist.viewmodel.TodoViewModel

/**
 * Implementing (NavGraphBuilder) -> Unit lets an instance stand wherever a graph-building lambda
 * is expected. State holders are kept instead of snapshot values so that each destination reads
 * the current value when it composes.
 */
internal class FocusAppNavGraph(
    private val courseFormRoute: String,
    private val focusRoute: String,
    private val reviewRoute: String,
    private val restRoute: String,
    private val aboutRoute: String,
    private val innerPadding: PaddingValues,
    private val dashboardViewModel: DashboardViewModel,
    private val dashboardUiState: State<DashboardUiState>,
    private val navController: NavHostController,
    private val pomodoroViewModel: PomodoroViewModel,
    private val pomodoroUiState: State<PomodoroUiState>,
    private val courseScheduleViewModel: CourseScheduleViewModel,
    private val courseUiState: State<CourseScheduleUiState>,
    private val context: Context,
    private val privacyUrl: String,
    private val todoViewModel: TodoViewModel,
    private val todoUiState: State<TodoUiState>,
    private val statsUiState: State<StatsUiState>,
    private val historyViewModel: HistoryViewModel,
    private val historyUiState: State<HistoryUiState>,
    private val settingsViewModel: SettingsViewModel,
    private val settingsUiState: State<SettingsUiState>,
    private val settingsFormState: State<SettingsFormState>,
) : (NavGraphBuilder) -> Unit {
    override fun invoke(builder: NavGraphBuilder) {
        // A content object built inside the lambda is created anew on each composition of the
        // destination, then called with the animation scope and the back-stack entry.
        builder.composable("home") { FocusAppDashboardRoute(innerPadding, dashboardViewModel, dashboardUiState, navController)(this, it) }
        // Passing content directly builds the pane once, when invoke runs, and that same object
        // serves every composition of this route.
        builder.composable("prepare", content = pomodoroPane(innerPadding, pomodoroViewModel, pomodoroUiState, navController, focusRoute))
        builder.composable("schedule", content = courseSchedulePane(innerPadding, courseScheduleViewModel, courseUiState, navController, courseFormRoute, context, privacyUrl, aboutRoute))
        builder.composable(courseFormRoute) { CourseFormContent(innerPadding, courseScheduleViewModel, courseUiState, navController)(this, it) }
        builder.composable("mine") { MineRouteContent(innerPadding, dashboardUiState, navController, context, privacyUrl, aboutRoute)(this, it) }
        // Here the content object becomes the receiver through with, and its invoke gets only the
        // back-stack entry.
        builder.composable(focusRoute) { with(FocusScreenPageContent(innerPadding, pomodoroViewModel, pomodoroUiState, navController)) { invoke(it) } }
        // The review page is the only destination given restRoute, which is registered on the next
        // line.
        builder.composable(reviewRoute) { with(FocusReviewPageContent(innerPadding, pomodoroUiState, pomodoroViewModel, navController, restRoute)) { invoke(it) } }
        builder.composable(restRoute) { with(RestPageContent(innerPadding, pomodoroViewModel, pomodoroUiState, navController)) { invoke(it) } }
        builder.composable("todo") { _ ->
            TodoScreen(
                uiState = todoUiState.value,
                innerPadding = innerPadding,
                onDraftChange = DraftChangeReference(todoViewModel),
                onDueDateChange = todoViewModel::onDueDateChange,
                onEstimatedPomodorosChange = todoViewModel::onEstimatedPomodorosChange,
                onNoteChange = todoViewModel::onNoteChange,
                onPriorityChange = todoViewModel::onPriorityChange,
                onAddTask = todoViewModel::addTask,
                onToggleCompleted = todoViewModel::toggleTaskCompleted,
                onDeleteTask = todoViewModel::deleteTask,
                onFilterChange = todoViewModel::setFilter,
                onSortModeChange = todoViewModel::setSortMode,
            )
        }
        // Stats, like mine, receives a UI state without any view model.
        builder.composable("stats") { FocusAppStatsRoute(innerPadding, statsUiState)(this, it) }
        builder.composable("history") { FocusAppHistoryRoute(innerPadding, historyViewModel, historyUiState)(this, it) }
        // Settings takes its UI state and a separate form state. Like the other directly passed
        // panes, it is built once when invoke runs.
        builder.composable("settings", content = SettingsRouteContent(innerPadding, settingsViewModel, settingsUiState, settingsFormState, context, aboutRoute, navController))
        // The about page receives only the padding and the context.
        builder.composable(aboutRoute, content = AboutRouteContent(innerPadding, context))
    }
}
