/*
 * Draws the dashboard as four stacked SettingsCard sections in one scrolling column: today's
 * figures, the recommended task, today's courses and the focus plan. Every shown value is read
 * from DashboardUiState. Every button and field forwards to a callback without changing anything
 * locally, so the plan form's text only changes when the state sends back new draft strings. The
 * plan section shows the saved plan's name and period when one exists, followed by the editable
 * drafts, the period chips and a save button.
 */
package com.aries.focuslist.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.aries.focuslist.viewmodel.DashboardUiState

/**
 * Plan periods offered by the form, in days; 30 is the state's default.
 */
private val planPeriodOptions = listOf(7, 14, 30)

/**
 * Stateless home screen: today's summary, the recommended task, today's courses and the focus
 * plan with its form. Edits go out through the callbacks; the screen shows only uiState.
 */
@Composable
fun DashboardScreen(
    uiState: DashboardUiState,
    innerPadding: PaddingValues,
    onStartTaskFocus: () -> Unit,
    onOpenTodo: () -> Unit,
    onOpenSchedule: () -> Unit,
    onPlanNameChange: (String) -> Unit,
    onPlanMinutesChange: (String) -> Unit,
    onPlanPomodorosChange: (String) -> Unit,
    onPlanPeriodChange: (Int) -> Unit,
    onSavePlan: () -> Unit
) {
    // Padding comes before verticalScroll, so the insets stay fixed while the cards scroll.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        SettingsCard("今日概览") {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Seconds are truncated to whole minutes, as in the view model's texts.
                DashboardFigure("专注时长", "${uiState.todayFocusSeconds / 60} 分钟", Modifier.weight(1f))
                DashboardFigure("完成番茄", "${uiState.todayCompletedPomodoros} 个", Modifier.weight(1f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                DashboardFigure("完成任务", "${uiState.todayCompletedTasks} 项", Modifier.weight(1f))
                DashboardFigure("连续专注", "${uiState.consecutiveFocusDays} 天", Modifier.weight(1f))
            }
            // todayStatusText is shown exactly as given; its wording is built in the state, not
            // here.
            Text(
                text = uiState.todayStatusText,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        SettingsCard("推荐任务") {
            // Held in a local val so the null checks smart-cast it, both for the title and
            // priority lines and for the button below.
            val task = uiState.recommendedTask
            // The focus button is shown only while there is a task to focus on.
            if (task == null) {
                Text("暂无待办任务", color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                // The line below shows the priority's label and then completed over estimated
                // pomodoros, for example 2/4.
                Text(task.title, style = MaterialTheme.typography.bodyLarge)
                Text(
                    text = "优先级：${task.priority.label} · ${task.completedPomodoros}/${task.estimatedPomodoros} 番茄",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (task != null) {
                    Button(onClick = onStartTaskFocus) { Text("去专注") }
                }
                // The to-do link stays visible whether or not there is a task.
                TextButton(onClick = onOpenTodo) { Text("查看待办") }
            }
        }

        SettingsCard("今日课程") {
            // The course count line appears in both branches below, whether or not nextCourseName
            // is set.
            Text("今天共 ${uiState.todayCourseCount} 节课")
            if (uiState.nextCourseName == null) {
                Text("今天没有课程", color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                Text("当前课程：${uiState.nextCourseName}")
                // The time is optional on its own, so a course name without a time shows only the
                // name line.
                uiState.nextCourseTime?.let {
                    Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
            TextButton(onClick = onOpenSchedule) { Text("查看课表") }
        }

        SettingsCard("专注计划") {
            // The saved plan's name and period appear only when currentPlan is set; the progress
            // bar and the form below show either way.
            uiState.currentPlan?.let { plan ->
                Text(plan.name, style = MaterialTheme.typography.bodyLarge)
                Text(
                    text = "周期 ${plan.periodDays} 天",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // LinearProgressIndicator treats 1.0 as a full bar, so planProgress is a fraction, not
            // a percentage.
            LinearProgressIndicator(
                progress = { uiState.planProgress },
                modifier = Modifier.fillMaxWidth()
            )
            // The fraction becomes a truncated percent: 0.456 times 100 is 45.6, and toInt shows
            // 45%.
            Text("今日进度 ${(uiState.planProgress * 100).toInt()}%")
            Text(uiState.planStatusText, color = MaterialTheme.colorScheme.onSurfaceVariant)

            // Shows the draft from the state, which is kept apart from the saved plan's name
            // displayed above.
            OutlinedTextField(
                value = uiState.planNameDraft,
                onValueChange = onPlanNameChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("计划名称") },
                placeholder = { Text("我的专注计划") },
                singleLine = true
            )
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The minutes and pomodoro fields use the default keyboard and accept any text,
                // and whatever is typed is forwarded as it is.
                OutlinedTextField(
                    value = uiState.planMinutesDraft,
                    onValueChange = onPlanMinutesChange,
                    modifier = Modifier.weight(1f),
                    label = { Text("每日分钟") },
                    singleLine = true
                )
                OutlinedTextField(
                    value = uiState.planPomodorosDraft,
                    onValueChange = onPlanPomodorosChange,
                    modifier = Modifier.weight(1f),
                    label = { Text("每日番茄") },
                    singleLine = true
                )
            }
            // planPeriodDays is passed as the current choice among 7, 14 and 30, and each chip's
            // label adds the day unit after the number.
            ChoiceChips(planPeriodOptions, uiState.planPeriodDays, onPlanPeriodChange) { "$it 天" }
            // align(Alignment.End) is only available inside a ColumnScope, which the SettingsCard
            // content lambda provides here.
            Button(
                onClick = onSavePlan,
                modifier = Modifier.align(Alignment.End),
                content = { Text("保存计划") }
            )
        }
    }
}

/** One labelled figure of today's summary. */
@Composable
private fun DashboardFigure(label: String, value: String, modifier: Modifier = Modifier) {
    // The label sits small and muted above the large bold value, 2 dp apart; the caller's weight
    // splits each row evenly.
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        Text(value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
    }
}
