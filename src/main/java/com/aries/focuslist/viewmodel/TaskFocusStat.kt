/*
 * Pairs a name with focus seconds; StatsUiState uses it for both tasks and courses.
 */
package com.aries.focuslist.viewmodel

data class TaskFocusStat(
    val taskName: String,
    val focusSeconds: Int
)
