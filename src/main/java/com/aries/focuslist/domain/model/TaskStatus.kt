/*
 * Task progress states with display labels; Task derives its default status from completed.
 */
package com.aries.focuslist.domain.model

enum class TaskStatus(val label: String) {
    NOT_STARTED("未开始"),
    IN_PROGRESS("进行中"),
    COMPLETED("已完成")
}
