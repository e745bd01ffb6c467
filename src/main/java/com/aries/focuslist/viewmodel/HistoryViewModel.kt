/*
 * Builds the history screen's state by joining focus sessions with task titles and publishing the
 * result through uiState. Whenever either repository flow emits, the whole newest-first record
 * list is rebuilt. The collector then swaps that list into the state and keeps the current filter.
 * setFilter, selectRecord and dismissDetail change only the filter and the selection on the same
 * MutableStateFlow.
 */
package com.aries.focuslist.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.aries.focuslist.domain.repository.TaskRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HistoryViewModel(
    private val taskRepository: TaskRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(HistoryUiState())
    val uiState: StateFlow<HistoryUiState> = _uiState.asStateFlow()

    init {
        // After each rebuild the selected record is looked up again by id. The detail view then
        // shows fresh data, or the selection becomes null if that session is gone.
        viewModelScope.launch {
            // combine emits nothing until both flows have produced a value, then reruns whenever
            // either one emits again.
            combine(taskRepository.focusSessions, taskRepository.tasks) { sessions, tasks ->
                    val tasksById = tasks.associateBy { it.id }
                    sessions
                        .sortedByDescending { it.completedAt }
                        .map { session ->
                            HistoryRecordUiState(
                                id = session.id,
                                completedAt = session.completedAt,
                                durationSeconds = session.durationSeconds,
                                taskName = session.taskId?.let { tasksById[it]?.title },
                                interruptionCount = session.interruptionCount,
                                feeling = session.feeling,
                                note = session.note,
                                modeName = session.modeName,
                                endedManually = session.endedManually
                            )
                        }
                }
                .collect { records ->
                    _uiState.update { currentState ->
                        currentState.copy(
                            allRecords = records,
                            selectedRecord = currentState.selectedRecord?.let { selected ->
                                records.firstOrNull { it.id == selected.id }
                            }
                        )
                    }
                }
        }
    }

    /** 切换筛选器时，同时清除当前选中的记录 */
    fun setFilter(filter: HistoryFilter) {
        _uiState.update { it.copy(filter = filter, selectedRecord = null) }
    }

    /**
     * Searches allRecords rather than the filtered records, so an id hidden by the filter can
     * still be selected, while an unknown id clears the selection.
     */
    fun selectRecord(recordId: Long) {
        _uiState.update { state ->
            state.copy(
                selectedRecord = state.allRecords.firstOrNull { it.id == recordId }
            )
        }
    }

    fun dismissDetail() {
        _uiState.update { it.copy(selectedRecord = null) }
    }
}
