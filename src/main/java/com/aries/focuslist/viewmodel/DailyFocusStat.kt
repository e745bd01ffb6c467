/*
 * Pairs a date label with a count of focus seconds.
 */
package com.aries.focuslist.viewmodel

data class DailyFocusStat(
    val dateLabel: String,
    val focusSeconds: Int
)
