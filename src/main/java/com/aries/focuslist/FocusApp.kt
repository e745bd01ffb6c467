/*
 * Builds the app's root Compose shell: it collects every view model's state flow, holds everything
 * behind a settings load and privacy-policy acceptance, and then hosts a NavHost inside a Scaffold
 * whose top bar and bottom bar change with the current route. Two view-model flows are collected
 * in LaunchedEffects: pomodoro timer completions trigger reminder feedback, and course focus
 * events drive navigation. A pending review in pomodoro state pushes the review route. A
 * task-completion dialog is drawn after the Scaffold whenever pomodoro state carries a prompt, and
 * the two helpers at the end are internal so other code in the module can open the policy page or
 * switch tabs the same way.
 */
package com.aries.focuslist

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.aries.focuslist.ui.navigation.FocusDestination
import com.aries.focuslist.ui.screen.PrivacyPolicyPrompt
import com.aries.focuslist.viewmodel.CourseScheduleViewModel
import com.aries.focuslist.viewmodel.DashboardViewModel
import com.aries.focuslist.viewmodel.HistoryViewModel
import com.aries.focuslist.viewmodel.PomodoroViewModel
import com.aries.focuslist.viewmodel.SettingsViewModel
import com.aries.focuslist.viewmodel.StatsViewModel
import com.aries.focuslist.viewmodel.TodoViewModel

/**
 * The caller creates and owns the view models, so the same instances feed every screen reached
 * through the nav graph below.
 */
@OptIn(ExperimentalMaterial3Api::class)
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
    // Keyed on context, so a new feedback object is built only when the Context instance changes;
    // it is also a key of the timer-completion effect, which restarts with it.
    val reminderFeedback = remember(context) { FocusReminderFeedback(context) }

    // These routes are passed into FocusAppNavGraph and also compared against currentRoute for
    // titles and bar hiding, so a value changed here changes both sides together.
    val courseFormRoute = "course_form"
    val focusRoute = "focus_mode"
    val reviewRoute = "focus_review"
    val restRoute = "rest_mode"
    val aboutRoute = "about"

    // The State objects themselves, not their values, are handed to the nav graph, so screens read
    // the latest value when they recompose; collection pauses while the lifecycle is below
    // STARTED.
    val dashboardUiState = dashboardViewModel.uiState.collectAsStateWithLifecycle()
    val courseScheduleUiState = courseScheduleViewModel.uiState.collectAsStateWithLifecycle()
    val pomodoroUiState = pomodoroViewModel.uiState.collectAsStateWithLifecycle()
    val todoUiState = todoViewModel.uiState.collectAsStateWithLifecycle()
    val settingsUiState = settingsViewModel.uiState.collectAsStateWithLifecycle()
    val settingsFormState = settingsViewModel.formState.collectAsStateWithLifecycle()
    val statsUiState = statsViewModel.uiState.collectAsStateWithLifecycle()
    val historyUiState = historyViewModel.uiState.collectAsStateWithLifecycle()

    // rememberUpdatedState lets the long-running collector read the current settings without
    // restarting its effect; for example, turning vibration off mid-session affects the next
    // completion.
    val latestRingReminderEnabled = rememberUpdatedState(settingsUiState.value.ringReminderEnabled)
    val latestVibrationReminderEnabled = rememberUpdatedState(settingsUiState.value.vibrationReminderEnabled)
    val latestReminderDurationSeconds = rememberUpdatedState(settingsUiState.value.reminderDurationSeconds)

    // Both checks return before any LaunchedEffect or the NavHost, so while settings load or the
    // policy is unaccepted, no timer or course events are collected and no navigation exists.
    if (settingsUiState.value.isLoading) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text("正在加载...")
        }
        return
    }

    // Decline finishes the host only when the context is an Activity, otherwise the safe cast
    // gives null and nothing happens; after accepting, the settings state must report acceptance
    // before recomposition gets past this check.
    if (!settingsUiState.value.isPrivacyPolicyAccepted) {
        PrivacyPolicyPrompt(
            onOpenPrivacyPolicy = {
                openPrivacyPolicy(context, privacyPolicyUrl)
            },
            onDecline = {
                (context as? Activity)?.finish()
            },
            onAccept = {
                settingsViewModel.acceptPrivacyPolicy()
            }
        )
        return
    }

    // Runs for as long as FocusApp stays in composition past the gates, and restarts only if the
    // view model or the feedback object changes.
    LaunchedEffect(pomodoroViewModel, reminderFeedback) {
        pomodoroViewModel.timerCompletedEvents.collect(
            ReminderFeedbackCollector(
                reminderFeedback,
                latestRingReminderEnabled,
                latestVibrationReminderEnabled,
                latestReminderDurationSeconds
            )
        )
    }

    // 监听待复盘状态，自动跳转到复盘页
    LaunchedEffect(pomodoroUiState.value.pendingReview?.startedAt) {
        // Keyed on startedAt, so each new pending review triggers one navigation; when the review
        // clears, the key changes but this check skips navigating, and launchSingleTop avoids
        // stacking a second review entry on top of one already shown.
        if (pomodoroUiState.value.pendingReview != null) {
            navController.navigate(reviewRoute) {
                launchSingleTop = true
            }
        }
    }

    // Each course focus event selects its task and duration, then opens the prepare screen.
    LaunchedEffect(courseScheduleViewModel) {
        courseScheduleViewModel.focusEvents.collect(CourseFocusCollector(pomodoroViewModel, navController))
    }

    // The four bottom-bar tabs, shown in this order; each route here is also what navigateSingle
    // receives on click.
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
    // hierarchy includes the destination and its parent graphs, so being on a full-screen route,
    // or a destination nested under one, hides the bottom bar and, through hideTopBar, the top bar
    // too.
    val shouldHideBottomBar = currentDestination?.hierarchy?.any { it.route in fullScreenRoutes } == true
    // 课表页面不显示通用顶部栏
    val hideTopBar = shouldHideBottomBar || currentRoute == "schedule"
    // Any route not listed falls back to the app name; the course form title switches on
    // editingCourseId, where null means a new course is being added.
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
        courseFormRoute -> if (courseScheduleUiState.value.form.editingCourseId == null) "添加课程" else "编辑课程"
        else -> "极致专注"
    }

    Scaffold(
        topBar = {
            if (!hideTopBar) {
                // Menu actions other than the plan item push a new entry with plain navigate,
                // unlike the bottom tabs, which use navigateSingle.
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
                            onOpenPlan = { navController.popBackStack("home", inclusive = false) },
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
                                navigateSingle(navController, destination.route)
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
            startDestination = "home",
            builder = FocusAppNavGraph(
                courseFormRoute, focusRoute, reviewRoute, restRoute, aboutRoute, padding,
                dashboardViewModel, dashboardUiState, navController, pomodoroViewModel, pomodoroUiState,
                courseScheduleViewModel, courseScheduleUiState, context, privacyPolicyUrl,
                todoViewModel, todoUiState, statsUiState, historyViewModel, historyUiState,
                settingsViewModel, settingsUiState, settingsFormState
            )
        )
    }

    // Drawn after the Scaffold so the dialog overlays any screen, full-screen routes included; the
    // text shows progress as completed/estimated, such as 4/4, and both dismissing and the second
    // button only clear the prompt.
    val taskCompletionPrompt = pomodoroUiState.value.taskCompletionPrompt
    if (taskCompletionPrompt != null) {
        AlertDialog(
            onDismissRequest = pomodoroViewModel::dismissTaskCompletionPrompt,
            confirmButton = {
                TextButton(
                    onClick = {
                        pomodoroViewModel.markPromptTaskCompleted()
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
    // Local to the menu, and each item sets it to false before calling its callback, so the menu
    // closes before navigation starts.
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
 * runCatching swallows any exception from startActivity, such as a missing activity, so a failure
 * to open the policy is silent; the receiver must read the URL under the same "privacy_url" key.
 */
internal fun openPrivacyPolicy(context: Context, url: String) {
    runCatching {
        context.startActivity(
            Intent(context, PrivacyPolicyActivity::class.java).apply {
                putExtra("privacy_url", url)
            }
        )
    }
}

/**
 * Used for tab switches: popping to the start destination keeps one tab layer above home, so
 * moving home→schedule→prepare leaves a back stack of home, prepare. launchSingleTop avoids a
 * duplicate entry when the current tab is tapped again, and restoreState brings back any state
 * saved for the route when it was popped earlier.
 */
internal fun navigateSingle(navController: NavHostController, route: String) {
    navController.navigate(route) {
        popUpTo(navController.graph.startDestinationId, SaveStatePopUpTo)
        launchSingleTop = true
        restoreState = true
    }
}
