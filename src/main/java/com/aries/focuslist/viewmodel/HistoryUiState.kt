/*
 * Holds the history screen's state and derives the visible list on every read of records. The date
 * filters test completedAt against half-open millisecond ranges built from the default Calendar at
 * the moment of reading, so the TODAY and WEEK results shift once the clock passes midnight.
 */
package com.aries.focuslist.viewmodel

import com.aries.focuslist.domain.model.FocusFeeling
import java.util.Calendar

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
     * Recomputed on each access rather than stored; filtering keeps the order of allRecords.
     */
    val records: List<HistoryRecordUiState>
        get() = when (filter) {
            HistoryFilter.ALL -> allRecords
            HistoryFilter.TODAY -> allRecords.filter { it.completedAt in todayRange() }
            HistoryFilter.WEEK -> allRecords.filter { it.completedAt in weekRange() }
            HistoryFilter.INTERRUPTED -> allRecords.filter { it.interruptionCount > 0 }
            HistoryFilter.FOCUSED -> allRecords.filter { it.feeling == FocusFeeling.FOCUSED }
        }
}

/** Local midnight today until the next midnight; half-open. */
private fun todayRange(): LongRange {
    val start = startOfToday()
    // Cloned so start keeps its midnight value; adding a calendar day follows the local day's true
    // length instead of a fixed count of milliseconds.
    val end = (start.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, 1) }
    return start.timeInMillis until end.timeInMillis
}

/** This week from Monday's midnight for seven days, whatever the locale's week start. */
private fun weekRange(): LongRange {
    val start = startOfToday().apply {
        // On a Sunday this steps back six days, on a Thursday three, and on a Monday not at all.
        while (get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            add(Calendar.DAY_OF_YEAR, -1)
        }
    }
    val end = (start.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, 7) }
    return start.timeInMillis until end.timeInMillis
}

private fun startOfToday(): Calendar = Calendar.getInstance().apply {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}
