package com.aries.focuslist

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.outlined.DateRange
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.aries.focuslist.ui.navigation.FocusDestination
import com.aries.focuslist.ui.screen.PrivacyPolicyPrompt
import com.aries.focuslist.viewmodel.CourseFocusEvent
import com.aries.focuslist.viewmodel.CourseScheduleViewModel
import com.aries.focuslist.viewmodel.DashboardViewModel
import com.aries.focuslist.viewmodel.HistoryViewModel
import com.aries.focuslist.viewmodel.PomodoroViewModel
import com.aries.focuslist.viewmodel.SettingsViewModel
import com.aries.focuslist.viewmodel.StatsViewModel
import com.aries.focuslist.viewmodel.TodoViewModel

@Composable
fun FocusApp(
    dashboardViewModel: DashboardViewModel,
    courseScheduleViewModel: CourseScheduleViewModel,
    pomodoroViewModel: PomodoroViewModel,
    todoViewModel: TodoViewModel,
    settingsViewModel: SettingsViewModel,
    statsViewModel: StatsViewModel,
    historyViewModel: HistoryViewModel
) {
    val navController = rememberNavController()
    val context = LocalContext.current
    val privacyPolicyUrl = stringResource(R.string.privacy_policy_url)
    // The helper is rebuilt only when the context changes. Because it is also a key of the
    // timer-event effect, a rebuild restarts that collection.
    val reminderFeedback = remember(context) { FocusReminderFeedback(context) }

    // These route strings must match the NavHost composable() routes exactly. Other routes below
    // are written as literals and follow the same rule.
    val courseFormRoute = "course_form"
    val focusRoute = "focus_mode"
    val reviewRoute = "focus_review"
    val restRoute = "rest_mode"
    val aboutRoute = "about"

    val dashboardUiState by dashboardViewModel.uiState.collectAsStateWithLifecycle()
    val courseScheduleUiState by courseScheduleViewModel.uiState.collectAsStateWithLifecycle()
    val pomodoroUiState by pomodoroViewModel.uiState.collectAsStateWithLifecycle()
    val todoUiState by todoViewModel.uiState.collectAsStateWithLifecycle()
    val settingsUiState by settingsViewModel.uiState.collectAsStateWithLifecycle()
    val settingsFormState by settingsViewModel.formState.collectAsStateWithLifecycle()
    val statsUiState by statsViewModel.uiState.collectAsStateWithLifecycle()
    val historyUiState by historyViewModel.uiState.collectAsStateWithLifecycle()

    // rememberUpdatedState lets the long-running timer collector below read the current reminder
    // settings without restarting. If these values were captured directly, the collector would
    // keep the values from when it started, and later changes in settings would be ignored until
    // the effect is relaunched.
    val latestRingReminderEnabled = rememberUpdatedState(settingsUiState.ringReminderEnabled)
    val latestVibrationReminderEnabled = rememberUpdatedState(settingsUiState.vibrationReminderEnabled)
    val latestReminderDurationSeconds = rememberUpdatedState(settingsUiState.reminderDurationSeconds)

    // Early return while settings load. Everything below runs only after loading finishes and the
    // policy has been accepted. That includes the effects that collect timer and course events, so
    // none of them run during either gate.
    if (settingsUiState.isLoading) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text("正在加载...")
        }
        return
    }

    // The policy gate blocks the whole app until acceptance. Exit only finishes the activity when
    // the context is an Activity; otherwise the safe cast yields null and the click does nothing.
    if (!settingsUiState.isPrivacyPolicyAccepted) {
        PrivacyPolicyPrompt(
            onViewPolicy = {
                openPrivacyPolicy(context, privacyPolicyUrl)
            },
            onExitApp = {
                (context as? Activity)?.finish()
            },
            onAgree = {
                settingsViewModel.acceptPrivacyPolicy()
            }
        )
        return
    }

    // Keyed only on the view model and the feedback helper, so collection survives settings
    // changes. Reminder flags are read through the updated-state holders at the moment each
    // completion event arrives.
    LaunchedEffect(pomodoroViewModel, reminderFeedback) {
        pomodoroViewModel.timerCompletedEvents.collect {
            reminderFeedback.notifyTimerCompleted(
                FocusReminderSettings(
                    ringEnabled = latestRingReminderEnabled.value,
                    vibrationEnabled = latestVibrationReminderEnabled.value,
                    durationSeconds = latestReminderDurationSeconds.value
                )
            )
        }
    }

    // 监听待复盘状态，自动跳转到复盘页
    LaunchedEffect(pomodoroUiState.pendingReview?.startedAt) {
        // The key is the pending review's start time, so each new review triggers one navigation.
        // A review with the same startedAt does not re-fire. When pendingReview turns null, the
        // effect reruns but does nothing. launchSingleTop keeps a second review entry from
        // stacking on top of an existing one.
        if (pomodoroUiState.pendingReview != null) {
            navController.navigate(reviewRoute) {
                launchSingleTop = true
            }
        }
    }

    // The literal "focus_mode" equals focusRoute, and the two must change together. The session is
    // started before navigating, so the focus screen opens after the start request has been
    // issued.
    LaunchedEffect(courseScheduleViewModel) {
        courseScheduleViewModel.focusEvents.collect { event ->
            when (event) {
                is CourseFocusEvent.Start -> {
                    pomodoroViewModel.startFocusSession(event.durationMinutes)
                    navController.navigate("focus_mode")
                }
            }
        }
    }

    // Bottom-tab navigation pops back to the start destination and saves the popped state.
    // launchSingleTop avoids duplicating the current tab, and restoreState brings back a tab's
    // saved stack when it is reselected. The stack therefore holds at most the start destination
    // plus the chosen tab's entries.
    fun navigateSingle(route: String) {
        navController.navigate(route) {
            popUpTo(navController.graph.startDestinationId) {
                saveState = true
            }
            launchSingleTop = true
            restoreState = true
        }
    }

    // Each route here must be registered in the NavHost; navigateSingle would fail on an unknown
    // one. The list order is the left-to-right order of the bottom bar.
    val destinations = listOf(
        FocusDestination("home", "首页", Icons.Filled.Home, Icons.Outlined.Home),
        FocusDestination("prepare", "专注", Icons.Filled.Timer, Icons.Outlined.Timer),
        FocusDestination("schedule", "课表", Icons.Filled.DateRange, Icons.Outlined.DateRange),
        FocusDestination("mine", "我的", Icons.Filled.Person, Icons.Outlined.Person)
    )
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentDestination = navBackStackEntry?.destination
    val currentRoute = currentDestination?.route
    val fullScreenRoutes = setOf(focusRoute, reviewRoute, restRoute)
    // hierarchy also matches parent graphs, so a full-screen route nested in a graph still hides
    // the bars. The == true turns a null destination into false, so the bars are shown before the
    // first destination resolves.
    val shouldHideBottomBar = currentDestination?.hierarchy?.any { it.route in fullScreenRoutes } == true
    // 课表页面不显示通用顶部栏
    val hideTopBar = shouldHideBottomBar || currentRoute == "schedule"
    // Every route without a title, including a null route before the first destination, falls back
    // to "极致专注".
    val topBarTitle = when (currentRoute) {
        "home" -> "首页"
        "prepare" -> "专注"
        "schedule" -> "课表"
        "mine" -> "我的"
        "todo" -> "待办任务"
        "history" -> "历史记录"
        "stats" -> "统计分析"
        "settings" -> "设置"
        aboutRoute -> "关于"
        // A null editingCourseId means the form is creating a course. Any id means an existing
        // course is being edited.
        courseFormRoute -> if (courseScheduleUiState.form.editingCourseId == null) "添加课程" else "编辑课程"
        else -> "极致专注"
    }

    Scaffold(
        topBar = {
            if (!hideTopBar) {
                CenterAlignedTopAppBar(
                    title = {
                        Text(
                            text = topBarTitle,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleLarge
                        )
                    },
                    actions = {
                        MoreMenu(
                            onOpenTasks = { navController.navigate("todo") },
                            onOpenHistory = { navController.navigate("history") },
                            onOpenStats = { navController.navigate("stats") },
                            onOpenPlan = {},
                            onOpenSettings = { navController.navigate("settings") },
                            onOpenPrivacy = { openPrivacyPolicy(context, privacyPolicyUrl) },
                            onOpenAbout = { navController.navigate(aboutRoute) }
                        )
                    }
                )
            }
        },
        bottomBar = {
            if (!shouldHideBottomBar) {
                NavigationBar {
                    destinations.forEach { destination ->
                        val selected = currentDestination?.hierarchy?.any { it.route == destination.route } == true
                        NavigationBarItem(
                            selected = selected,
                            onClick = {
                                navigateSingle(destination.route)
                            },
                            icon = {
                                Icon(
                                    imageVector = if (selected) destination.selectedIcon else destination.unselectedIcon,
                                    contentDescription = destination.label
                                )
                            },
                            label = { Text(destination.label) }
                        )
                    }
                }
            }
        }
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = "home"
        ) {
            composable("home") {
                DashboardScreen(
                    uiState = dashboardUiState,
                    onQuickAddMoveTask = dashboardViewModel::quickAddMoveTask,
                    onCompleteTask = dashboardViewModel::completeTask,
                    onNavigateToTasks = { navController.navigate("todo") },
                    onStartTaskFocus = { taskId, lifecycleState ->
                        pomodoroViewModel.startFocusSession(taskId, lifecycleState)
                        navController.navigate(focusRoute)
                    },
                    modifier = Modifier.padding(padding)
                )
            }
            composable("prepare") {
                PomodoroScreen(
                    uiState = pomodoroUiState,
                    onSelectTask = pomodoroViewModel::selectTask,
                    onSelectLifecycleForTask = pomodoroViewModel::selectLifecycleForTask,
                    onNavigateToFocusMode = {
                        navController.navigate(focusRoute)
                    },
                    onBackToPrepare = { },
                    onFinishResting = pomodoroViewModel::finishRestingAndContinue,
                    onNavigateToRestMode = { navController.navigate(restRoute) },
                    onRefresh = pomodoroViewModel::refresh,
                    modifier = Modifier.padding(padding),
                    showExitButton = false
                )
            }
            composable("schedule") {
                // Week paging falls back to week 1 whenever currentWeekNumber is null, in either
                // direction. With week 5 shown, next requests 6 and previous requests 4. With week
                // 1 shown, previous requests 0, and this code passes that on unchanged.
                CourseScheduleScreen(
                    uiState = courseScheduleUiState,
                    onSemesterNameChange = courseScheduleViewModel::onSemesterNameChange,
                    onSemesterStartDateChange = courseScheduleViewModel::onSemesterStartDateChange,
                    onSemesterStartDateDeleted = courseScheduleViewModel::onSemesterStartDateDeleted,
                    onSaveSemester = courseScheduleViewModel::saveSemester,
                    onSelectWeek = courseScheduleViewModel::selectWeek,
                    onNextWeek = { courseScheduleViewModel.selectWeek(courseScheduleUiState.currentWeekNumber?.plus(1) ?: 1) },
                    onPreviousWeek = { courseScheduleViewModel.selectWeek(courseScheduleUiState.currentWeekNumber?.minus(1) ?: 1) },
                    onStartAdd = courseScheduleViewModel::startAdd,
                    onStartEdit = courseScheduleViewModel::startEdit,
                    onDismissForm = courseScheduleViewModel::dismissForm,
                    onDraftCourseNameChange = courseScheduleViewModel::onDraftCourseNameChange,
                    onDraftDayChange = courseScheduleViewModel::onDraftDayChange,
                    onDraftSectionRangeChange = courseScheduleViewModel::onDraftSectionRangeChange,
                    onDraftClassroomChange = courseScheduleViewModel::onDraftClassroomChange,
                    onDraftTeacherChange = courseScheduleViewModel::onDraftTeacherChange,
                    onDraftStartTimeChange = courseScheduleViewModel::onDraftStartTimeChange,
                    onDraftColorChange = courseScheduleViewModel::onDraftColorChange,
                    onDraftStartWeekChange = courseScheduleViewModel::onDraftStartWeekChange,
                    onDraftEndWeekChange = courseScheduleViewModel::onDraftEndWeekChange,
                    onDraftWeekTypeChange = courseScheduleViewModel::onDraftWeekTypeChange,
                    onSaveCourse = courseScheduleViewModel::saveCourse,
                    onDeleteCourse = courseScheduleViewModel::deleteCourse,
                    onToggleCompleted = courseScheduleViewModel::toggleCompleted,
                    onViewDetails = courseScheduleViewModel::startEdit,
                    onFocusOnCourse = courseScheduleViewModel::focusOnCourse,
                    modifier = Modifier.padding(padding)
                )
            }
            composable("mine") {
                MineScreen(
                    onNavigateToTasks = { navController.navigate("todo") },
                    onNavigateToSettings = { navController.navigate("settings") },
                    modifier = Modifier.padding(padding)
                )
            }
            // Save and delete pop the form in the same click, right after calling the view model.
            // Delete passes the form as currently held in the UI state.
            composable(courseFormRoute) {
                CourseFormScreen(
                    uiState = courseScheduleUiState,
                    onCourseNameChange = courseScheduleViewModel::onDraftCourseNameChange,
                    onDayChange = courseScheduleViewModel::onDraftDayChange,
                    onSectionRangeChange = courseScheduleViewModel::onDraftSectionRangeChange,
                    onClassroomChange = courseScheduleViewModel::onDraftClassroomChange,
                    onTeacherChange = courseScheduleViewModel::onDraftTeacherChange,
                    onStartTimeChange = courseScheduleViewModel::onDraftStartTimeChange,
                    onColorChange = courseScheduleViewModel::onDraftColorChange,
                    onStartWeekChange = courseScheduleViewModel::onDraftStartWeekChange,
                    onEndWeekChange = courseScheduleViewModel::onDraftEndWeekChange,
                    onWeekTypeChange = courseScheduleViewModel::onDraftWeekTypeChange,
                    onSave = {
                        courseScheduleViewModel.saveCourse()
                        navController.popBackStack()
                    },
                    onDelete = {
                        courseScheduleViewModel.deleteCourse(courseScheduleUiState.form)
                        navController.popBackStack()
                    },
                    onBack = { navController.popBackStack() },
                    modifier = Modifier.padding(padding)
                )
            }
            // Full-screen route: both bars are hidden here, and no scaffold padding is applied to
            // this screen.
            composable(focusRoute) {
                FocusModeScreen(
                    snapshot = pomodoroUiState.focusSnapshot,
                    waitingExit = pomodoroUiState.focusWaitingExit,
                    reminderMessage = pomodoroUiState.reminderMessage,
                    onPause = pomodoroViewModel::pauseFocus,
                    onResume = pomodoroViewModel::resumeFocus,
                    onEnterRest = {
                        pomodoroViewModel.enterRestFromFocus()
                        navController.navigate(restRoute) {
                            // Removing the focus entry means Back from rest does not return to a
                            // focus screen that has already ended.
                            popUpTo(focusRoute) {
                                inclusive = true
                            }
                        }
                    },
                    onFinishModule = {
                        pomodoroViewModel.finishFocusPhase()
                        navController.navigate(reviewRoute) {
                            // The focus entry is replaced by the review, so the back stack never
                            // holds both.
                            popUpTo(focusRoute) {
                                inclusive = true
                            }
                        }
                    },
                    onBackToPrepare = {
                        pomodoroViewModel.exitFocusEarly()
                        navController.navigate("prepare") {
                            // Early exit drops the focus entry and lands on the prepare tab route.
                            popUpTo(focusRoute) {
                                inclusive = true
                            }
                        }
                    },
                    onConfirmExit = pomodoroViewModel::confirmExitFocus,
                    onClearMessage = pomodoroViewModel::clearPomodoroMessage
                )
            }
            // With no focus snapshot, the review defaults to the Focus lifecycle and an unfinished
            // objective.
            composable(reviewRoute) {
                FocusReviewScreen(
                    lifecycleState = pomodoroUiState.focusSnapshot?.lifecycle ?: FocusLifecycleState.Focus,
                    defaultObjectiveDone = pomodoroUiState.focusSnapshot?.task?.isCompleted ?: false,
                    onSubmit = { result ->
                        pomodoroViewModel.submitFocusReview(result)
                        // 完成复盘后进入休息页。
                        navController.navigate(restRoute) {
                            // Submitting replaces the review with rest, so Back from rest skips
                            // the finished review.
                            popUpTo(reviewRoute) {
                                inclusive = true
                            }
                        }
                    },
                    onSkip = {
                        pomodoroViewModel.skipFocusReview()
                        // 跳过复盘同样进入休息页。
                        navController.navigate(restRoute) {
                            popUpTo(reviewRoute) {
                                inclusive = true
                            }
                        }
                    },
                    onCancel = {
                        pomodoroViewModel.backToFocusModule()
                        navController.navigate(focusRoute) {
                            // Cancelling returns to focus and removes the review entry, so the
                            // review is not left behind on the stack.
                            popUpTo(reviewRoute) {
                                inclusive = true
                            }
                        }
                    },
                    modifier = Modifier.padding(padding)
                )
            }
            composable(restRoute) {
                RestModeScreen(
                    resting = pomodoroUiState.resting,
                    restSnapshot = pomodoroUiState.restSnapshot,
                    nextLifecycleLabel = pomodoroUiState.currentLifecycleLabel,
                    suggestionText = pomodoroUiState.focusSnapshot?.let {
                        // A hint is shown only for positive suggestions. For example, 5 gives
                        // "建议休息 5 分钟", while 0 or a missing snapshot gives no hint.
                        if (it.suggestedMinutes > 0) "建议休息 ${it.suggestedMinutes} 分钟" else null
                    },
                    onFinishRest = {
                        // 手动结束休息时也走正常续维流程
                        pomodoroViewModel.finishRestingAndContinue()
                        navController.navigate(focusRoute) {
                            // The rest entry is removed on leaving, so Back from focus does not
                            // reopen a rest that has ended.
                            popUpTo(restRoute) {
                                inclusive = true
                            }
                        }
                    },
                    onFinishPlan = {},
                    onResumeFocus = {
                        pomodoroViewModel.pauseResting()
                        navController.navigate(focusRoute) {
                            // Resting is paused before leaving for focus. The rest entry is
                            // dropped the same way as on finish.
                            popUpTo(restRoute) {
                                inclusive = true
                            }
                        }
                    },
                    onOpenPlanPage = {},
                    onContinueResting = pomodoroViewModel::continueResting
                )
            }
            composable("todo") {
                TodoScreen(
                    uiState = todoUiState,
                    performanceSelectedDate = dashboardUiState.performanceSelectedDate,
                    performanceDateButtonText = dashboardUiState.performanceDateButtonText,
                    onSelectQuadrant = todoViewModel::selectQuadrant,
                    onToggleCompleted = todoViewModel::toggleCompleted,
                    onUpdateTitle = todoViewModel::updateTitle,
                    onAssignProjectToQuadrant = todoViewModel::assignProjectToQuadrant,
                    onDelete = todoViewModel::delete,
                    onToggleTaskSelection = todoViewModel::toggleTaskSelection,
                    onSelectAllVisibleTasks = todoViewModel::selectAllVisibleTasks,
                    onSelectCompletedTasks = todoViewModel::selectCompletedTasks,
                    onClearTaskSelection = todoViewModel::clearTaskSelection,
                    onBulkDeleteTasks = todoViewModel::deleteSelectedTasks,
                    onAddTitleChange = todoViewModel::onAddTitleChange,
                    onSelectProject = todoViewModel::selectProject,
                    onAddDateChange = todoViewModel::onAddDateChange,
                    onAddQuadrantChange = todoViewModel::onAddQuadrantChange,
                    onAddEstimatedPomodorosChange = todoViewModel::onAddEstimatedPomodorosChange,
                    onSaveTask = todoViewModel::saveTask,
                    onSetActiveInputType = todoViewModel::setActiveInputType,
                    onSetInputDate = todoViewModel::setInputDate,
                    onStartFocusTask = { taskId, lifecycleState ->
                        pomodoroViewModel.startFocusSession(taskId, lifecycleState)
                        navController.navigate(focusRoute)
                    },
                    onCreateProject = todoViewModel::createProject,
                    onArchiveProject = todoViewModel::archiveProject,
                    onToggleProjectSelection = todoViewModel::toggleProjectSelection,
                    onSelectAllActiveProjects = todoViewModel::selectAllActiveProjects,
                    onSelectArchivedProjects = todoViewModel::selectArchivedProjects,
                    onClearProjectSelection = todoViewModel::clearProjectSelection,
                    onDeleteSelectedProjects = todoViewModel::deleteSelectedProjects,
                    modifier = Modifier.padding(padding)
                )
            }
            composable("stats") {
                StatsScreen(
                    uiState = statsUiState,
                    modifier = Modifier.padding(padding)
                )
            }
            // This screen also reads the dashboard's performance date rather than a date of its
            // own.
            composable("history") {
                HistoryScreen(
                    uiState = historyUiState,
                    performanceSelectedDate = dashboardUiState.performanceSelectedDate,
                    performanceDateButtonText = dashboardUiState.performanceDateButtonText,
                    onSearchQueryChange = historyViewModel::onSearchQueryChange,
                    onFilterChange = historyViewModel::onFilterChange,
                    onSelectRecord = historyViewModel::selectRecord,
                    onDismissDetail = historyViewModel::dismissDetail,
                    onToggleRecordSelection = historyViewModel::toggleRecordSelection,
                    onSelectAllVisibleRecords = historyViewModel::selectAllVisibleRecords,
                    onClearRecordSelection = historyViewModel::clearRecordSelection,
                    onBulkDeleteSelectedRecords = historyViewModel::bulkDeleteSelectedRecords,
                    onNavigatePrevious = historyViewModel::navigatePrevious,
                    onNavigateNext = historyViewModel::navigateNext,
                    onPeriodChange = historyViewModel::onPeriodChange,
                    onRefresh = historyViewModel::refresh,
                    modifier = Modifier.padding(padding)
                )
            }
            composable("settings") {
                SettingsScreen(
                    uiState = settingsUiState,
                    formState = settingsFormState,
                    onPrivacyPolicyUrlChange = settingsViewModel::onPrivacyPolicyUrlChange,
                    onSavePrivacyPolicyUrl = settingsViewModel::savePrivacyPolicyUrl,
                    onPomodoroLengthChange = settingsViewModel::onPomodoroLengthChange,
                    onShortBreakLengthChange = settingsViewModel::onShortBreakLengthChange,
                    onLongBreakLengthChange = settingsViewModel::onLongBreakLengthChange,
                    onLongBreakIntervalChange = settingsViewModel::onLongBreakIntervalChange,
                    onDailyGoalChange = settingsViewModel::onDailyGoalChange,
                        onReminderDurationChange = settingsViewModel::onReminderDurationChange,
                    onAutoStartPomodoroChange = settingsViewModel::onAutoStartPomodoroChange,
                    onAutoStartBreakChange = settingsViewModel::onAutoStartBreakChange,
                    onSoundEnabledChange = settingsViewModel::onSoundEnabledChange,
                    onRingReminderEnabledChange = settingsViewModel::onRingReminderEnabledChange,
                    onVibrationReminderEnabledChange = settingsViewModel::onVibrationReminderEnabledChange,
                    onStrictModeChange = settingsViewModel::onStrictModeChange,
                    onNotificationsEnabledChange = settingsViewModel::onNotificationsEnabledChange,
                    onAppearanceModeChange = settingsViewModel::onAppearanceModeChange,
                    onAccentColorChange = settingsViewModel::onAccentColorChange,
                    onHomeFilterChange = settingsViewModel::onHomeFilterChange,
                    onDashboardDisplayModuleChange = settingsViewModel::onDashboardDisplayModuleChange,
                    onSaveSettings = settingsViewModel::saveSettings,
                    onImportBackup = settingsViewModel::importBackup,
                    onExportBackup = settingsViewModel::exportBackup,
                    onOpenPrivacy = { openPrivacyPolicy(context, privacyPolicyUrl) },
                    onOpenAbout = { navController.navigate(aboutRoute) },
                    onClearDataRequested = settingsViewModel::clearAllData,
                    onBackupMessageHandled = settingsViewModel::clearBackupMessage,
                    modifier = Modifier.padding(padding)
                )
            }
            composable(aboutRoute) {
                AboutPage(
                    onOpenPrivacy = { openPrivacyPolicy(context, privacyPolicyUrl) },
                    onOpenResource = { },
                    onOpenDeveloper = { },
                    onOpenMoreApps = { },
                    onOpenFeedback = { },
                    modifier = Modifier.padding(padding)
                )
            }
        }
    }

    // The dialog is drawn after the Scaffold, so it overlays whichever route is showing, including
    // full-screen ones. It stays up as long as the prompt is non-null. For example, 4 of 4
    // pomodoros gives the text "4/4".
    val taskCompletionPrompt = pomodoroUiState.taskCompletionPrompt
    if (taskCompletionPrompt != null) {
        AlertDialog(
            onDismissRequest = pomodoroViewModel::dismissTaskCompletionPrompt,
            confirmButton = {
                TextButton(
                    onClick = {
                        pomodoroViewModel.confirmTaskCompletion()
                    }
                ) { Text("标记完成") }
            },
            dismissButton = {
                TextButton(onClick = pomodoroViewModel::dismissTaskCompletionPrompt) {
                    Text("先不标记")
                }
            },
            title = { Text("任务番茄已达标") },
            text = {
                Text(
                    "“${taskCompletionPrompt.taskTitle}”已完成 ${taskCompletionPrompt.completedPomodoros}/${taskCompletionPrompt.estimatedPomodoros} 个番茄，是否标记为已完成？"
                )
            }
        )
    }
}

/**
 * Every item closes the menu before running its callback, so the menu is already collapsed when
 * navigation happens.
 */
@Composable
private fun MoreMenu(
    onOpenTasks: () -> Unit,
    onOpenHistory: () -> Unit,
    onOpenStats: () -> Unit,
    onOpenPlan: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenPrivacy: () -> Unit,
    onOpenAbout: () -> Unit
) {
    // Plain remember: the open state is lost whenever the top bar leaves composition, such as on
    // the schedule page or full-screen routes.
    var expanded by remember { mutableStateOf(false) }

    IconButton(onClick = { expanded = true }) {
        Icon(
            imageVector = Icons.Filled.MoreVert,
            contentDescription = "更多"
        )
    }

    DropdownMenu(
        expanded = expanded,
        onDismissRequest = { expanded = false }
    ) {
        DropdownMenuItem(
            text = { Text("待办任务") },
            onClick = {
                expanded = false
                onOpenTasks()
            }
        )
        DropdownMenuItem(
            text = { Text("历史记录") },
            onClick = {
                expanded = false
                onOpenHistory()
            }
        )
        DropdownMenuItem(
            text = { Text("统计分析") },
            onClick = {
                expanded = false
                onOpenStats()
            }
        )
        DropdownMenuItem(
            text = { Text("规划中心") },
            onClick = {
                expanded = false
                onOpenPlan()
            }
        )
        DropdownMenuItem(
            text = { Text("设置") },
            onClick = {
                expanded = false
                onOpenSettings()
            }
        )
        DropdownMenuItem(
            text = { Text("隐私政策") },
            onClick = {
                expanded = false
                onOpenPrivacy()
            }
        )
        DropdownMenuItem(
            text = { Text("关于") },
            onClick = {
                expanded = false
                onOpenAbout()
            }
        )
    }
}

/**
 * runCatching drops any exception thrown by startActivity, so a failed launch leaves the user on
 * the current screen with no message.
 */
private fun openPrivacyPolicy(context: Context, url: String) {
    runCatching {
        context.startActivity(
            Intent(context, PrivacyPolicyActivity::class.java).apply {
                putExtra("privacy_url", url)
            }
        )
    }
}
