/*
 * Builds the settings page from two inputs. SettingsUiState supplies the stored values behind the
 * switches, the chips and the 当前 summary lines. SettingsFormState holds the text still being typed
 * into the duration and course fields. Switches and chips send their value out at once, while the
 * text fields only report keystrokes; their contents take effect when the matching save button
 * fires its callback. The two clear actions pass through a local confirmation dialog first. The
 * card, chip row and switch row helpers at the bottom are shared with the 我的, prepare and
 * statistics screens.
 */
package com.aries.focuslist.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.aries.focuslist.R
import com.aries.focuslist.viewmodel.FocusModeOption
import com.aries.focuslist.viewmodel.SettingsFormState
import com.aries.focuslist.viewmodel.SettingsUiState
import com.aries.focuslist.viewmodel.formatDateMillis

// Choices offered for the reminder length (seconds) and the course reminder lead (minutes).
private val reminderSecondOptions = listOf(3, 5, 10, 15, 30)
/**
 * ChoiceChips compares with ==, so a stored value missing from one of these lists leaves every
 * chip in its row unselected.
 */
private val courseReminderMinuteOptions = listOf(5, 10, 15, 30)

/**
 * Stateless settings screen. Stored values come from uiState, the unsaved text of the number and
 * date fields from formState; every change goes out through a callback.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SettingsScreen(
    uiState: SettingsUiState,
    formState: SettingsFormState,
    innerPadding: PaddingValues,
    onDarkModeChange: (Boolean) -> Unit,
    onFocusDurationChange: (Int) -> Unit,
    onFocusDurationTextChange: (String) -> Unit,
    onShortBreakDurationTextChange: (String) -> Unit,
    onLongBreakDurationTextChange: (String) -> Unit,
    onSavePomodoroDurations: () -> Unit,
    onAutoEnterRestChange: (Boolean) -> Unit,
    onAutoStartNextRoundChange: (Boolean) -> Unit,
    onKeepScreenOnInFocusChange: (Boolean) -> Unit,
    onFocusReminderChange: (Boolean) -> Unit,
    onFocusVibrationChange: (Boolean) -> Unit,
    onReminderTimeChange: (Int) -> Unit,
    onSemesterStartDateTextChange: (String) -> Unit,
    onMaxCourseWeekTextChange: (String) -> Unit,
    onSaveCourseSettings: () -> Unit,
    onCourseReminderChange: (Boolean) -> Unit,
    onCourseReminderMinutesChange: (Int) -> Unit,
    onClearFocusHistory: () -> Unit,
    onClearAllTasks: () -> Unit,
    onOpenPrivacyPolicy: (String) -> Unit,
    onOpenAbout: () -> Unit,
) {
    // The link is resolved from resources during composition and handed to onOpenPrivacyPolicy.
    // This screen does not open it itself.
    val privacyPolicyUrl = stringResource(R.string.privacy_policy_url)
    // Both confirmations use plain remember, so they reset when the screen leaves composition.
    var showClearHistoryConfirm by remember { mutableStateOf(false) }
    // The two flags are independent, and each controls one dialog drawn after the Column.
    var showClearTasksConfirm by remember { mutableStateOf(false) }

    // Same layout as the 我的 tab: insets outside the scroll, and the 16.dp padding scrolling with
    // the cards.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        SettingsCard(title = "外观") {
            // Flipping the switch only calls onDarkModeChange. Any visible theme change depends on
            // uiState.isDarkMode coming back changed.
            SettingSwitch("深色模式", uiState.isDarkMode, onDarkModeChange)
        }

        SettingsCard(title = "专注与休息") {
            // The presets are the fixed lengths of the focus modes.
            ChoiceChips(FocusModeOption.entries.mapNotNull { it.minutes }.sorted(), uiState.focusDurationMinutes, onFocusDurationChange) { "专注 $it 分钟" }
            // The three fields show unsaved text from formState. The 当前 line below keeps showing
            // the stored minutes until the save callback changes uiState, so both can differ for a
            // while.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                DurationField("专注（分钟）", formState.focusDurationText, onFocusDurationTextChange, Modifier.weight(1f))
                DurationField("短休息（分钟）", formState.shortBreakDurationText, onShortBreakDurationTextChange, Modifier.weight(1f))
                // Modifier.weight(1f) on each field splits the Row into equal thirds. weight is
                // only available because the call sits inside RowScope.
                DurationField("长休息（分钟）", formState.longBreakDurationText, onLongBreakDurationTextChange, Modifier.weight(1f))
            }
            // This line reads uiState and not formState, so it confirms what was actually stored
            // after 保存时长.
            Text(
                text = "当前：专注 ${uiState.focusDurationMinutes} 分钟 · 短休息 ${uiState.shortBreakDurationMinutes} 分钟 · 长休息 ${uiState.longBreakDurationMinutes} 分钟",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Modifier.align(Alignment.End) works because SettingsCard gives its content a
            // ColumnScope receiver. The button moves to the card's right edge.
            TextButton(
                onClick = onSavePomodoroDurations,
                modifier = Modifier.align(Alignment.End),
                content = { Text("保存时长") }
            )
            // These three switches write straight through their callbacks. The prepare page also
            // sets autoEnterRest, with its own switch bound to the same setting.
            SettingSwitch("自动开始下一轮", uiState.autoStartNextRound, onAutoStartNextRoundChange)
            SettingSwitch("专注结束后自动进入休息", uiState.autoEnterRest, onAutoEnterRestChange)
            SettingSwitch("专注时保持屏幕常亮", uiState.keepScreenOnInFocus, onKeepScreenOnInFocusChange)
        }

        SettingsCard(title = "专注结束提醒") {
            SettingSwitch("铃声提醒", uiState.ringReminderEnabled, onFocusReminderChange)
            SettingSwitch("振动提醒", uiState.vibrationReminderEnabled, onFocusVibrationChange)
            Text("提醒时长", style = MaterialTheme.typography.bodyMedium)
            // The chosen seconds set how long the end-of-focus reminder lasts. The flow test
            // expects the vibration to run reminderDurationSeconds × 1000 ms.
            ChoiceChips(reminderSecondOptions, uiState.reminderDurationSeconds, onReminderTimeChange) { "$it 秒" }
        }

        SettingsCard(title = "课表") {
            // No keyboard type is set, so the date is free text. The yyyy-MM-dd placeholder is
            // only a hint, and nothing here parses the text.
            OutlinedTextField(
                value = formState.semesterStartDateText,
                onValueChange = onSemesterStartDateTextChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("学期开始日期") },
                placeholder = { Text("yyyy-MM-dd") },
                singleLine = true
            )
            // The numeric keyboard does not filter input. Any text reaches
            // onMaxCourseWeekTextChange as typed.
            OutlinedTextField(
                value = formState.maxCourseWeekText,
                onValueChange = onMaxCourseWeekTextChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("最大周数") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true
            )
            // An unset start date formats as empty text.
            Text(
                text = "当前：学期开始 ${formatDateMillis(uiState.semesterStartDateMillis).ifBlank { "未设置" }} · 共 ${uiState.maxCourseWeek} 周",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Saves both course fields through one callback. This is separate from the duration
            // save, so either section can be saved alone.
            TextButton(
                onClick = onSaveCourseSettings,
                modifier = Modifier.align(Alignment.End),
                content = { Text("保存课表设置") }
            )
            SettingSwitch("上课提醒", uiState.courseReminderEnabled, onCourseReminderChange)
            Text("提前提醒", style = MaterialTheme.typography.bodyMedium)
            // Lead times are offered only as the fixed choices in courseReminderMinuteOptions.
            ChoiceChips(courseReminderMinuteOptions, uiState.courseReminderMinutes, onCourseReminderMinutesChange) { "提前 $it 分钟" }
        }

        SettingsCard(title = "数据") {
            // The buttons only raise a flag. Nothing is cleared until the dialog's confirm button
            // runs.
            OutlinedButton(
                onClick = { showClearHistoryConfirm = true },
                modifier = Modifier.fillMaxWidth()
            ) { Text("清空专注记录") }
            OutlinedButton(
                onClick = { showClearTasksConfirm = true },
                modifier = Modifier.fillMaxWidth()
            ) { Text("清空全部任务") }
        }

        SettingsCard(title = "其他") {
            // Only reports uiState.isPrivacyPolicyAccepted. No button on this screen changes it.
            Text(
                text = if (uiState.isPrivacyPolicyAccepted) "已同意隐私政策" else "尚未同意隐私政策",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Passes the URL read from resources at the top of the function.
            OutlinedButton(
                onClick = { onOpenPrivacyPolicy(privacyPolicyUrl) },
                modifier = Modifier.fillMaxWidth()
            ) { Text("隐私政策") }
            OutlinedButton(
                onClick = onOpenAbout,
                modifier = Modifier.fillMaxWidth()
            ) { Text("关于") }
        }
    }

    // The dialogs are composed after the Column rather than inside it, so they do not sit in the
    // scrolling content. The flag is cleared before the callback, so the dialog closes on the same
    // tap that requests the clear.
    if (showClearHistoryConfirm) {
        ConfirmClearDialog(
            title = "清空专注记录",
            text = "确认清空全部专注记录吗？中断记录和任务的专注进度也会一起清空。",
            onConfirm = {
                showClearHistoryConfirm = false
                onClearFocusHistory()
            },
            onDismiss = { showClearHistoryConfirm = false }
        )
    }
    // Same pattern as the history dialog. Dismissing or cancelling only clears the flag, and no
    // data callback runs.
    if (showClearTasksConfirm) {
        ConfirmClearDialog(
            title = "清空全部任务",
            text = "确认删除全部任务吗？删除后无法恢复。",
            onConfirm = {
                showClearTasksConfirm = false
                onClearAllTasks()
            },
            onDismiss = { showClearTasksConfirm = false }
        )
    }
}

/**
 * Shared card frame: a bold title followed by the caller's content. Both are spaced 12.dp apart in
 * a ColumnScope, so callers can use ColumnScope modifiers such as align.
 */
@Composable
internal fun SettingsCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // content runs inside the Column, which is what gives it the ColumnScope receiver.
            content()
        }
    }
}

// One chip per option; only the chip equal to [selected] shows as selected, and a tap picks it.
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun <T> ChoiceChips(
    options: List<T>,
    selected: T,
    onSelect: (T) -> Unit,
    enabled: Boolean = true,
    label: (T) -> String
) {
    // FlowRow wraps chips onto further lines when a row fills up, so long lists such as the mode
    // presets still fit narrow screens.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Chips follow the order of options. With enabled false, every chip is disabled together,
        // which is how the prepare page locks the mode choice during a countdown.
        options.forEach { option ->
            FilterChip(
                selected = selected == option,
                onClick = { onSelect(option) },
                enabled = enabled,
                label = { Text(label(option)) }
            )
        }
    }
}

// The whole row is the toggle, so tapping the label flips the switch too.
@Composable
internal fun SettingSwitch(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // toggleable with Role.Switch makes the whole row one accessible switch that sends !checked on
    // tap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, modifier = Modifier.weight(1f))
        // With onCheckedChange null, the Switch only displays its state, so each tap is handled
        // once, by the row.
        Switch(checked = checked, onCheckedChange = null)
    }
}

/**
 * A thin wrapper that fixes the number keyboard and single line for the three duration fields. The
 * text is not filtered here.
 */
@Composable
private fun DurationField(label: String, value: String, onValueChange: (String) -> Unit, modifier: Modifier) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true
    )
}

@Composable
private fun ConfirmClearDialog(title: String, text: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Tapping outside the dialog or pressing back runs onDismissRequest, which has the same effect
    // as 取消: only the flag is cleared.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { Text("确认清空") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text(title) },
        text = { Text(text) }
    )
}
