/*
 * Task ordering options, each carrying a Chinese display label.
 */
package com.aries.focuslist.viewmodel

enum class TaskSortMode(val label: String) {
    CREATED_TIME("创建时间"),
    PRIORITY("优先级"),
    DUE_DATE("截止日期"),
    STATUS("状态")
}
