package com.aries.focuslist.viewmodel

/**
 * 历史记录筛选器选项。
 *
 * [label] 是筛选项的显示文字。
 */
enum class HistoryFilter(val label: String) {
    /**
     * Applies no filtering; records returns allRecords unchanged.
     */
    ALL("全部"),

    /** 今天完成的专注 */
    TODAY("今天"),

    /** 本周完成的专注 */
    WEEK("本周"),

    /** 有中断记录的专注（interruptionCount > 0）*/
    INTERRUPTED("有中断"),

    /** 主观感受为"很专注"的专注 */
    FOCUSED("很专注")
}
