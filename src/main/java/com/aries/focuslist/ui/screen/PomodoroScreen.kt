/*
 * Shows the focus preparation page: a clock card, mode chips with an optional custom-minutes
 * field, task chips, reminder switches and a start button. Everything shown is read from
 * PomodoroUiState, and each action leaves through its callback, so the view model decides what
 * actually changes. Mode and task controls are disabled while uiState.isRunning is true. The card,
 * chip row and switch row come from SettingsCard, ChoiceChips and SettingSwitch, which the
 * settings screen also uses.
 */
package com.aries.focuslist.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.aries.focuslist.viewmodel.FocusModeOption
import com.aries.focuslist.viewmodel.PomodoroUiState

/**
 * The prepare page: pick a mode (or custom minutes), a task and the reminder switches, then start.
 * Stateless: everything shown comes from uiState and every change goes out through a callback.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PomodoroScreen(
    uiState: PomodoroUiState,
    innerPadding: PaddingValues,
    onSelectMode: (FocusModeOption) -> Unit,
    onCustomMinutesChange: (String) -> Unit,
    onSelectTask: (Long?) -> Unit,
    onRingReminderChange: (Boolean) -> Unit,
    onVibrationReminderChange: (Boolean) -> Unit,
    onAutoEnterRestChange: (Boolean) -> Unit,
    onStartFocus: () -> Unit,
) {
    // The view model ignores mode and task changes mid-countdown, so the controls say so too.
    val editable = !uiState.isRunning
    // Here the 16.dp padding sits before verticalScroll, so the margin stays fixed around the
    // scrolling area instead of scrolling with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(uiState.statusLabel, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // The big clock is remainingSeconds passed through formatMinimalFocusSeconds.
                // Before a start it shows the selected mode's full length, for example 25:00.
                Text(
                    text = formatMinimalFocusSeconds(uiState.remainingSeconds),
                    style = MaterialTheme.typography.displayMedium.copy(fontSize = 56.sp, fontWeight = FontWeight.Bold),
                )
                Text("今日已完成 ${uiState.todayCompletedPomodoros} 个番茄")
            }
        }

        SettingsCard("专注模式") {
            // A mode with a fixed length is labelled with it, giving for example "深度专注 45 分钟". A
            // mode whose minutes is null shows only its label.
            ChoiceChips(FocusModeOption.entries, uiState.selectedMode, onSelectMode, editable) { mode ->
                mode.minutes?.let { "${mode.label} $it 分钟" } ?: mode.label
            }
            // The field appears only for CUSTOM. No parsing or range check happens here: each
            // keystroke goes out raw through onCustomMinutesChange, and the field shows whatever
            // customFocusMinutesText comes back.
            if (uiState.selectedMode == FocusModeOption.CUSTOM) {
                OutlinedTextField(
                    value = uiState.customFocusMinutesText,
                    onValueChange = onCustomMinutesChange,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = editable,
                    label = { Text("自定义分钟（1-180）") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
            }
        }

        SettingsCard("关联任务") {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // This chip counts as selected whenever selectedTaskId is null, and tapping it
                // sends null back, which unlinks any task.
                FilterChip(
                    selected = uiState.selectedTaskId == null,
                    onClick = { onSelectTask(null) },
                    enabled = editable,
                    label = { Text("不关联任务") },
                )
                // Selection is matched by id. The label shows progress as completed/estimated
                // pomodoros, so a new task estimated at 4 reads "写论文 0/4".
                uiState.focusableTasks.forEach { task ->
                    FilterChip(
                        selected = uiState.selectedTaskId == task.id,
                        onClick = { onSelectTask(task.id) },
                        enabled = editable,
                        label = { Text("${task.title} ${task.completedPomodoros}/${task.estimatedPomodoros}") },
                    )
                }
            }
            // The unlink chip above is always present, so when there are no focusable tasks this
            // hint appears under that lone chip.
            if (uiState.focusableTasks.isEmpty()) {
                Text("暂无未完成任务，可在待办中添加。", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }

        // Unlike the chips, these switches take no editable flag, so the reminder and rest options
        // can still be changed while a countdown runs.
        SettingsCard("提醒与休息") {
            SettingSwitch("铃声提醒", uiState.ringReminderEnabled, onRingReminderChange)
            SettingSwitch("振动提醒", uiState.vibrationReminderEnabled, onVibrationReminderChange)
            SettingSwitch("专注结束后自动进入休息", uiState.autoEnterRest, onAutoEnterRestChange)
        }

        // Starting while a session is running or paused only returns to it (startPreparedFocus
        // ignores the call), so the label says so.
        Button(onClick = onStartFocus, modifier = Modifier.fillMaxWidth()) {
            // The label follows both isRunning and isPaused. A paused session therefore also reads
            // 回到专注, even though its controls above are enabled again.
            Text(if (uiState.isRunning || uiState.isPaused) "回到专注" else "开始专注")
        }
    }
}
