/*
 * Names the three pomodoro phases, each with a display label.
 */
package com.aries.focuslist.viewmodel

/**
 * 番茄钟阶段枚举。
 *
 * [label] 是各阶段的显示文字。
 */
enum class PomodoroPhase(val label: String) {
    FOCUS("专注"),
    SHORT_BREAK("短休息"),
    LONG_BREAK("长休息")
}
