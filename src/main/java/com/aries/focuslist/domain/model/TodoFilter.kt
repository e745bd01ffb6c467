/*
 * Four task list filter choices, each paired with a display label string.
 */
package com.aries.focuslist.domain.model

enum class TodoFilter(val label: String) {
    ALL("全部"),
    TODAY("今日"),
    ACTIVE("未完成"),
    COMPLETED("已完成")
}
