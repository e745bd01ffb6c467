package com.aries.focuslist.viewmodel

import com.aries.focuslist.domain.model.FocusFeeling

/**
 * 历史记录页完整 UI 状态。
 *
 * [records] 是经过筛选后的列表。
 */
data class HistoryUiState(
    /** 从数据库读到的完整列表（未经筛选） */
    val allRecords: List<HistoryRecordUiState> = emptyList(),
    val filter: HistoryFilter = HistoryFilter.ALL,
    /** 当前选中查看详情的记录；null 表示未选中 */
    val selectedRecord: HistoryRecordUiState? = null
) {
    /**
     * Recomputed on every read, so the TODAY and WEEK ranges are re-evaluated each time.
     */
    val records: List<HistoryRecordUiState>
        get() = when (filter) {
            HistoryFilter.ALL -> allRecords
            HistoryFilter.TODAY -> allRecords.filter { it.completedAt in todayRange() }
            HistoryFilter.WEEK -> allRecords.filter { it.completedAt in weekRange() }
            HistoryFilter.INTERRUPTED -> allRecords.filter { it.interruptionCount > 0 }
            // Records with a null feeling never match this filter.
            HistoryFilter.FOCUSED -> allRecords.filter { it.feeling == FocusFeeling.FOCUSED }
        }
}
