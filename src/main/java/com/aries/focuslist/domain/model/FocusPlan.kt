/*
 * Holds a plan's daily minute and pomodoro goals over a count of days.
 */
package com.aries.focuslist.domain.model

/**
 * Default id for a FocusPlan built without one.
 */
const val CURRENT_PLAN_ID = 1L

data class FocusPlan(
    val id: Long = CURRENT_PLAN_ID,
    val name: String,
    val dailyGoalMinutes: Int,
    val dailyGoalPomodoros: Int,
    val periodDays: Int,
    val startDateMillis: Long,
    val createdAt: Long,
)
