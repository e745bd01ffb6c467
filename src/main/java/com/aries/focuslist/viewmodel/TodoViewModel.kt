/*
 * Keeps the task-list screen state in one StateFlow, copying the repository's task stream into it
 * and holding the add-task form fields next to it. Each field setter trims or filters its text as
 * it arrives. addTask checks the title and the optional due date, writes through the repository,
 * and resets the form only after that write returns. Toggle and delete go straight to the
 * repository, and the changed list comes back through the collected stream rather than through a
 * local edit.
 */
package com.aries.focuslist.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.aries.focuslist.domain.model.TaskPriority
import com.aries.focuslist.domain.model.TodoFilter
import com.aries.focuslist.domain.repository.TaskRepository
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TodoViewModel(
    private val taskRepository: TaskRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(TodoUiState())
    val uiState: StateFlow<TodoUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // Collects for the lifetime of viewModelScope; each emission replaces only the tasks
            // field, so form input is never overwritten.
            taskRepository.tasks.collect { tasks ->
                _uiState.update { state ->
                    state.copy(tasks = tasks)
                }
            }
        }
    }

    fun onDraftChange(value: String) {
        _uiState.update { it.copy(draftText = value) }
    }

    fun onDueDateChange(value: String) {
        // Caps the text at ten characters, the length of a yyyy-MM-dd date; the format itself is
        // checked only when adding.
        _uiState.update { it.copy(dueDateText = value.take(10)) }
    }

    fun onEstimatedPomodorosChange(value: String) {
        _uiState.update {
            it.copy(
                estimatedPomodorosText = value.filter(Char::isDigit).take(2)
            )
        }
    }

    fun onNoteChange(value: String) {
        _uiState.update { it.copy(noteText = value.take(120)) }
    }

    fun onPriorityChange(priority: TaskPriority) {
        _uiState.update { it.copy(selectedPriority = priority) }
    }

    fun addTask() {
        // One snapshot is read so the launched write uses the values as they stood at the call.
        val current = _uiState.value
        val title = current.draftText.trim()
        if (title.isBlank()) {
            _uiState.update { it.copy(inputError = "请输入任务内容") }
            return
        }

        val dueDateMillis = parseDueDateMillis(current.dueDateText)
        // Blank text means no due date; only non-blank text that fails to parse is rejected.
        if (current.dueDateText.isNotBlank() && dueDateMillis == null) {
            _uiState.update { it.copy(inputError = "截止日期格式应为 yyyy-MM-dd") }
            return
        }

        // Empty text falls back to 4, and "0" is raised to 1 by coerceIn.
        val estimatedPomodoros = current.estimatedPomodorosText
            .toIntOrNull()
            ?.coerceIn(1, 99) ?: 4

        viewModelScope.launch {
            taskRepository.addTask(
                title = title,
                priority = current.selectedPriority,
                dueDateMillis = dueDateMillis,
                estimatedPomodoros = estimatedPomodoros,
                note = current.noteText.trim()
            )
            // Runs only after the repository call returns, so if it throws, the form keeps its
            // text and any earlier error.
            _uiState.update {
                it.copy(
                    draftText = "",
                    dueDateText = "",
                    estimatedPomodorosText = "4",
                    noteText = "",
                    selectedPriority = TaskPriority.MEDIUM,
                    inputError = null
                )
            }
        }
    }

    fun toggleTaskCompleted(taskId: Long, completed: Boolean) {
        viewModelScope.launch {
            taskRepository.updateTaskCompleted(taskId, completed)
        }
    }

    fun deleteTask(taskId: Long) {
        viewModelScope.launch {
            taskRepository.deleteTask(taskId)
        }
    }

    fun setFilter(filter: TodoFilter) {
        _uiState.update { it.copy(filter = filter) }
    }

    fun setSortMode(sortMode: TaskSortMode) {
        _uiState.update { it.copy(sortMode = sortMode) }
    }

    private fun parseDueDateMillis(value: String): Long? {
        val trimmed = value.trim()
        if (trimmed.isBlank()) return null
        // Strict parsing rejects an out-of-range day such as 02-30 instead of rolling it into the
        // next month; the result is midnight in the device's default time zone.
        val formatter = SimpleDateFormat(DATE_PATTERN, Locale.CHINA).apply {
            isLenient = false
        }
        return try {
            formatter.parse(trimmed)?.time
        } catch (_: ParseException) {
            null
        }
    }

    private companion object {
        const val DATE_PATTERN = "yyyy-MM-dd"
    }
}
