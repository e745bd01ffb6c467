/*
 * Three task priority levels, each carrying a display label string.
 */
package com.aries.focuslist.domain.model

enum class TaskPriority(val label: String) {
    LOW("低"),
    MEDIUM("中"),
    HIGH("高")
}
