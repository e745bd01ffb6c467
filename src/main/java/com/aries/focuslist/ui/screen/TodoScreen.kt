package com.aries.focuslist.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.aries.focuslist.domain.model.TaskPriority
import com.aries.focuslist.domain.model.TodoFilter
import com.aries.focuslist.viewmodel.TaskSortMode
import com.aries.focuslist.viewmodel.TodoUiState

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * FlowRow is declared under ExperimentalLayoutApi, so the opt-in is needed for the three chip rows
 * below.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TodoScreen(
    uiState: TodoUiState,
    innerPadding: PaddingValues,
    onDraftChange: (String) -> Unit,
    onDueDateChange: (String) -> Unit,
    onEstimatedPomodorosChange: (String) -> Unit,
    onNoteChange: (String) -> Unit,
    onPriorityChange: (TaskPriority) -> Unit,
    onAddTask: () -> Unit,
    onToggleCompleted: (Long, Boolean) -> Unit,
    onDeleteTask: (Long) -> Unit,
    onFilterChange: (TodoFilter) -> Unit,
    onSortModeChange: (TaskSortMode) -> Unit
) {
    // The caller's innerPadding is applied first, then a fixed 16dp inset, so content clears
    // whatever the caller reserved and still gets its own margin.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The field is controlled: typed text only appears once the caller writes it back
                // into draftText through onDraftChange.
                OutlinedTextField(
                    value = uiState.draftText,
                    onValueChange = onDraftChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("任务名称") },
                    placeholder = { Text("输入任务后点击添加") },
                    singleLine = true
                )

                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // One chip is built per TaskPriority entry, and the one equal to
                    // selectedPriority shows as selected. Clicking reports that priority rather
                    // than toggling, so clicking the selected chip again does not clear the
                    // choice.
                    TaskPriority.entries.forEach { priority ->
                        FilterChip(
                            selected = uiState.selectedPriority == priority,
                            onClick = { onPriorityChange(priority) },
                            label = { Text("优先级：${priority.label}") }
                        )
                    }
                }

                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The error outline follows any non-null inputError, whatever field the
                    // message is about.
                    OutlinedTextField(
                        value = uiState.dueDateText,
                        onValueChange = onDueDateChange,
                        modifier = Modifier.weight(1f),
                        label = { Text("截止日期") },
                        placeholder = { Text("yyyy-MM-dd") },
                        isError = uiState.inputError != null,
                        singleLine = true
                    )
                    // The estimate is kept as raw text so partial input can be shown. Turning it
                    // into a number is left to whoever handles onEstimatedPomodorosChange.
                    OutlinedTextField(
                        value = uiState.estimatedPomodorosText,
                        onValueChange = onEstimatedPomodorosChange,
                        modifier = Modifier.weight(1f),
                        label = { Text("预计番茄") },
                        singleLine = true
                    )
                }

                OutlinedTextField(
                    value = uiState.noteText,
                    onValueChange = onNoteChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("备注") },
                    singleLine = false,
                    minLines = 2
                )

                // The null check lets inputError be passed to Text as a non-null String.
                if (uiState.inputError != null) {
                    Text(
                        text = uiState.inputError,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                // onAddTask carries no arguments, so the handler must build the task from the
                // draft values it already holds in state. Validation failures come back through
                // inputError.
                TextButton(
                    onClick = onAddTask,
                    modifier = Modifier.align(Alignment.End),
                    content = { Text("添加任务") }
                )
            }
        }

        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            TodoFilter.entries.forEach { filter ->
                FilterChip(
                    selected = uiState.filter == filter,
                    onClick = { onFilterChange(filter) },
                    label = { Text(filter.label) }
                )
            }
        }

        // Sort chips follow the same single-selection pattern over TaskSortMode.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            TaskSortMode.entries.forEach { sortMode ->
                FilterChip(
                    selected = uiState.sortMode == sortMode,
                    onClick = { onSortModeChange(sortMode) },
                    label = { Text(sortMode.label) }
                )
            }
        }

        // displayedTasks is the list after filtering and sorting. When it is empty, a message card
        // is shown instead of the LazyColumn.
        if (uiState.displayedTasks.isEmpty()) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                content = { Text("当前筛选下没有任务") }
            )
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Keying by id keeps each row's state tied to its task when a sort change reorders
                // the list. LazyColumn rejects duplicate keys, so ids must be unique within
                // displayedTasks.
                items(uiState.displayedTasks, key = { it.id }) { task ->
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 12.dp, vertical = 10.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The box shows task.completed and sends the requested new value with
                            // the id. It stays unchanged until the caller updates the task.
                            Checkbox(
                                checked = task.completed,
                                onCheckedChange = { onToggleCompleted(task.id, it) }
                            )
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                Text(
                                    text = task.title,
                                    style = MaterialTheme.typography.bodyLarge,
                                    textDecoration = if (task.completed) TextDecoration.LineThrough else TextDecoration.None
                                )
                                Text(
                                    text = buildTaskMetaText(
                                        priority = task.priority,
                                        dueDateMillis = task.dueDateMillis,
                                        totalFocusSeconds = task.totalFocusSeconds,
                                        completedPomodoros = task.completedPomodoros,
                                        estimatedPomodoros = task.estimatedPomodoros,
                                        status = task.status.label
                                    ),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall
                                )
                                // The ratio is clamped to the bar's range. For example, 3 of 4
                                // gives 0.75, while 5 of 4 gives 1.25, which is shown as 1. A
                                // positive count over an estimate of 0 divides to infinity and is
                                // also shown as full.
                                LinearProgressIndicator(
                                    progress = {
                                        (
                                            task.completedPomodoros.toFloat() / task.estimatedPomodoros
                                        ).coerceIn(0f, 1f)
                                    },
                                    modifier = Modifier.fillMaxWidth()
                                )
                                // Notes that are empty or only whitespace add no line.
                                if (task.note.isNotBlank()) {
                                    Text(
                                        text = task.note,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                }
                            }
                            // Deletion is reported by id at once, with no confirmation step on
                            // this screen.
                            IconButton(
                                onClick = { onDeleteTask(task.id) },
                                content = { Text("删除") }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Joins five parts with " · ": priority, the due date or a no-deadline placeholder,
 * completed/estimated pomodoros, the formatted focus time, and the status label. Example: priority
 * high, no due date, 2/4 and 5400 seconds give the priority, the placeholder, "2/4 番茄", "1小时30分钟"
 * and the status.
 */
private fun buildTaskMetaText(
    priority: TaskPriority,
    dueDateMillis: Long?,
    totalFocusSeconds: Long,
    completedPomodoros: Int,
    estimatedPomodoros: Int,
    status: String
): String {
    // A null dueDateMillis falls through to the placeholder. Otherwise the instant is formatted as
    // year-month-day with Locale.CHINA, in the device's default time zone.
    val dueText = dueDateMillis?.let { millis ->
        "截止：${SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(millis))}"
    } ?: "未设截止"
    return "优先级：${priority.label} · $dueText · $completedPomodoros/$estimatedPomodoros 番茄 · " +
        "${formatFocusDuration(totalFocusSeconds)} · $status"
}

/**
 * Whole minutes are kept and leftover seconds are dropped by integer division. Under one hour only
 * minutes are shown (59 gives "0分钟", 3000 gives "50分钟"). Whole hours drop the minutes part (3600
 * gives "1小时"). Otherwise both are shown (5400 gives "1小时30分钟").
 */
private fun formatFocusDuration(seconds: Long): String {
    val totalMinutes = seconds / 60
    val hours = totalMinutes / 60
    val minutes = totalMinutes % 60
    return when {
        totalMinutes < 60 -> "${totalMinutes}分钟"
        minutes == 0L -> "${hours}小时"
        else -> "${hours}小时${minutes}分钟"
    }
}
