/*
 * Focus modes with labels and preset minutes; CUSTOM has none.
 */
package com.aries.focuslist.viewmodel

/**
 * 专注模式选项。
 */
enum class FocusModeOption(val label: String, val minutes: Int?) {
    QUICK("快速专注", 25),
    DEEP("深度专注", 45),
    SPRINT("冲刺专注", 15),
    CUSTOM("自定义专注", null)
}
