/*
 * Lists focus records as clickable cards under a row of filter chips, and opens a detail dialog
 * for whichever record the state marks as selected. Choosing a filter, opening a card and closing
 * the dialog all go out through callbacks, so both the filtered list and the selection come back
 * through HistoryUiState. The dialog is drawn after the column from uiState.selectedRecord. The
 * list and the dialog format times and durations with the same helpers.
 */
package com.aries.focuslist.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.aries.focuslist.viewmodel.HistoryFilter
import com.aries.focuslist.viewmodel.HistoryRecordUiState
import com.aries.focuslist.viewmodel.HistoryUiState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Stateless screen: the filtered records newest first, the filter chips, and the detail dialog
 * of the selected record.
 */
@Composable
fun HistoryScreen(
    uiState: HistoryUiState,
    contentPadding: PaddingValues,
    onFilterChange: (HistoryFilter) -> Unit,
    onOpenDetail: (Long) -> Unit,
    onDismissDetail: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        ChoiceChips(HistoryFilter.entries, uiState.filter, onFilterChange) { it.label }

        // records is read once, since it is refiltered on every read.
        val records = uiState.records
        // An empty result shows a single message card in place of the list, so the LazyColumn is
        // never composed with no items.
        if (records.isEmpty()) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = "当前筛选下没有专注记录",
                    modifier = Modifier.padding(16.dp)
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Keying by record id keeps each card's state with its record when filtering moves
                // positions; duplicate ids make LazyColumn throw.
                items(records, key = { it.id }) { record ->
                    Card(
                        onClick = { onOpenDetail(record.id) },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 12.dp, vertical = 10.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            // A record without a task name shows the unlinked-task text, and the
                            // dialog uses the same fallback.
                            Text(
                                text = record.taskName ?: "未关联任务",
                                style = MaterialTheme.typography.bodyLarge
                            )
                            // Completion time, duration and mode name share one line, separated by
                            // middle dots.
                            Text(
                                text = "${formatRecordTime(record.completedAt)} · " +
                                    "${formatMinutes(record.durationSeconds)} · ${record.modeName}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall
                            )
                            // The early-end note is appended only when endedManually is true, and
                            // a missing feeling shows the not-recorded text.
                            Text(
                                text = "感受：${record.feeling?.label ?: "未记录"} · 中断 ${record.interruptionCount} 次" +
                                    if (record.endedManually) " · 提前结束" else "",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall
                            )
                            // Blank notes, including whitespace-only ones, add no line here, while
                            // the dialog shows a placeholder for them instead.
                            if (record.note.isNotBlank()) {
                                Text(
                                    text = record.note,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // Whether the dialog shows depends only on selectedRecord, not on whether that record is in
    // the current filtered list.
    val selected = uiState.selectedRecord
    if (selected != null) {
        HistoryDetailDialog(record = selected, onDismiss = onDismissDetail)
    }
}

@Composable
private fun HistoryDetailDialog(record: HistoryRecordUiState, onDismiss: () -> Unit) {
    // Tapping outside and pressing the close button both call onDismiss; the dialog goes away only
    // once the state's selection is cleared.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("关闭") }
        },
        title = { Text("专注详情") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("完成时间：${formatRecordTime(record.completedAt)}")
                Text("专注时长：${formatMinutes(record.durationSeconds)}")
                Text("关联任务：${record.taskName ?: "未关联任务"}")
                Text("专注模式：${record.modeName}")
                Text("专注感受：${record.feeling?.label ?: "未记录"}")
                Text("中断次数：${record.interruptionCount} 次")
                Text("提前结束：${if (record.endedManually) "是" else "否"}")
                // ifBlank replaces an empty or whitespace-only note with the none text.
                Text("备注：${record.note.ifBlank { "无" }}")
            }
        }
    )
}

/**
 * A new SimpleDateFormat is created on each call, so no formatter instance is shared between
 * threads. It uses the device's default time zone, and HH is the 24-hour clock, so 2:05 pm shows
 * as 14:05.
 */
private fun formatRecordTime(millis: Long): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(millis))
