/*
 * Shows a review form for a finished focus session. When a draft is present, a card shows its
 * duration, linked task, interruption count and mode, and the user picks a feeling and writes a
 * note. The feeling and note live only in local Compose state. Both reset when the draft's start
 * time changes. Whichever of the three save callbacks the user taps receives them as they are.
 * With no draft, only the heading and an empty-state card are shown.
 */
package com.aries.focuslist.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.aries.focuslist.domain.model.FocusFeeling
import com.aries.focuslist.viewmodel.FocusReviewDraft

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FocusReviewScreen(
    draft: FocusReviewDraft?,
    innerPadding: PaddingValues,
    onSave: (FocusFeeling, String) -> Unit,
    onSaveAndNext: (FocusFeeling, String) -> Unit,
    onSaveAndRest: (FocusFeeling, String) -> Unit,
) {
    // Both remembered values are keyed on draft?.startedAt, so a new session starts again from
    // FOCUSED and an empty note instead of keeping the previous session's input.
    var feeling by remember(draft?.startedAt) { mutableStateOf(FocusFeeling.FOCUSED) }
    var note by remember(draft?.startedAt) { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text("专注复盘", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)

        // The early return stops the details, chips and buttons from being composed, so no save
        // callback can fire while there is no draft.
        if (draft == null) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Text("暂无待复盘专注。完成一次专注后，记录会在这里出现。")
            }
            return
        }

        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("本次专注时长：${formatDuration(draft.durationSeconds)}")
                // A null taskName falls back to the "no linked task" label instead of printing
                // null.
                Text("关联任务：${draft.taskName ?: "未关联任务"}")
                Text("本次中断：${draft.interruptionCount} 次")
                Text("专注模式：${draft.modeName}")
                // The extra hint appears only for sessions the user ended by hand.
                if (draft.endedManually) {
                    Text("本次为主动结束。", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }

        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("本次专注感受", style = MaterialTheme.typography.titleMedium)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Chips follow enum declaration order, each showing the feeling's own label.
                    FocusFeeling.entries.forEach { item ->
                        FilterChip(
                            selected = feeling == item,
                            onClick = { feeling = item },
                            label = { Text(item.label) },
                        )
                    }
                }
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("本次备注") },
                    minLines = 3,
                )
            }
        }

        // All three buttons pass the same current feeling and note. Nothing here clears them after
        // saving, so what happens next is up to the caller.
        Button(
            onClick = { onSave(feeling, note) },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("保存本次专注")
        }

        OutlinedButton(
            onClick = { onSaveAndNext(feeling, note) },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("保存并开启下一轮")
        }

        OutlinedButton(
            onClick = { onSaveAndRest(feeling, note) },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("保存并开始休息")
        }
    }
}

/**
 * Seconds are cut down to whole minutes, so 59 seconds shows as 0 minutes. Below 60 minutes only
 * minutes are shown. For example, 5430 s gives 90 min, which shows as 1 hour 30 minutes, and 7200
 * s gives 120 min, which shows as just 2 hours because the zero minutes are dropped.
 */
private fun formatDuration(seconds: Int): String {
    val minutes = seconds / 60
    if (minutes < 60) {
        return "$minutes 分钟"
    }
    val hours = minutes / 60
    val leftMinutes = minutes % 60
    return if (leftMinutes == 0) "$hours 小时" else "$hours 小时 $leftMinutes 分钟"
}
