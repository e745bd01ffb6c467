/*
 * Holds the screen state for a task list: draft form fields, all tasks, the chosen filter and sort
 * mode, and an input error. Views read displayedTasks, which narrows tasks through filteredTasks
 * and then sorts them with the comparator for sortMode. Both properties are recomputed on every
 * read, not cached. The TODAY filter also depends on the device clock and default time zone at the
 * moment of reading.
 */
package com.aries.focuslist.viewmodel

import com.aries.focuslist.domain.model.Task
import com.aries.focuslist.domain.model.TaskPriority
import com.aries.focuslist.domain.model.TaskStatus
import com.aries.focuslist.domain.model.TodoFilter
import java.util.Calendar

data class TodoUiState(
    val draftText: String = "",
    val dueDateText: String = "",
    val estimatedPomodorosText: String = "4",
    val noteText: String = "",
    val selectedPriority: TaskPriority = TaskPriority.MEDIUM,
    val tasks: List<Task> = emptyList(),
    val filter: TodoFilter = TodoFilter.ALL,
    val sortMode: TaskSortMode = TaskSortMode.CREATED_TIME,
    val inputError: String? = null
) {
    val filteredTasks: List<Task>
        get() = when (filter) {
            TodoFilter.ALL -> tasks
            // TODAY needs a due date inside the current local day, so tasks with no due date are
            // left out because isToday returns false for null.
            TodoFilter.TODAY -> tasks.filter { it.status != TaskStatus.COMPLETED && !it.completed && isToday(it.dueDateMillis) }
            TodoFilter.ACTIVE -> tasks.filter { it.status != TaskStatus.COMPLETED && !it.completed }
            // A task counts as completed if either its status or its completed flag says so;
            // TODAY and ACTIVE exclude both.
            TodoFilter.COMPLETED -> tasks.filter { it.status == TaskStatus.COMPLETED || it.completed }
        }

    val displayedTasks: List<Task>
        get() = filteredTasks.sortedWith(comparatorBy(sortMode))

    private fun comparatorBy(mode: TaskSortMode): Comparator<Task> = when (mode) {
        // Every mode sorts by status rank first, and later keys only break ties; a newer createdAt
        // wins the final tie.
        TaskSortMode.CREATED_TIME -> compareBy<Task> { statusRank(it.status) }
            .thenByDescending { it.createdAt }
        TaskSortMode.PRIORITY -> compareBy<Task> { statusRank(it.status) }
            .thenBy { priorityRank(it.priority) }
            .thenBy { it.dueDateMillis ?: Long.MAX_VALUE }
            .thenByDescending { it.createdAt }
        TaskSortMode.DUE_DATE -> compareBy<Task> { statusRank(it.status) }
            .thenBy { it.dueDateMillis ?: Long.MAX_VALUE }
            .thenBy { priorityRank(it.priority) }
            .thenByDescending { it.createdAt }
        TaskSortMode.STATUS -> compareBy<Task> { statusRank(it.status) }
            .thenBy { priorityRank(it.priority) }
            .thenByDescending { it.createdAt }
    }

    /**
     * A lower rank sorts first in the ascending thenBy, so HIGH comes before LOW.
     */
    private fun priorityRank(priority: TaskPriority): Int = when (priority) {
        TaskPriority.HIGH -> 0
        TaskPriority.MEDIUM -> 1
        TaskPriority.LOW -> 2
    }

    private fun statusRank(status: TaskStatus): Int = when (status) {
        TaskStatus.IN_PROGRESS -> 0
        TaskStatus.NOT_STARTED -> 1
        TaskStatus.COMPLETED -> 2
    }

    private fun isToday(millis: Long?): Boolean {
        if (millis == null) return false
        // start is local midnight today in the default time zone.
        val start = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val end = (start.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, 1) }
        // The range is half-open, so a task due exactly at next midnight falls outside today.
        return millis in start.timeInMillis until end.timeInMillis
    }
}
