/*
 * Lists how focused a session felt, each value with a Chinese display label.
 */
package com.aries.focuslist.domain.model

enum class FocusFeeling(val label: String) {
    FOCUSED("很专注"),
    NORMAL("一般"),
    DISTRACTED("容易分心")
}
