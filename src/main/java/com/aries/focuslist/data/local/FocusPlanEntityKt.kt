package com.aries.focuslist.data.local

import com.aries.focuslist.domain.model.FocusPlan

/**
 * Copies every column unchanged, so new columns must be added to FocusPlan as well.
 */
fun FocusPlanEntity.asExternalModel(): FocusPlan = FocusPlan(
    id = id,
    name = name,
    dailyGoalMinutes = dailyGoalMinutes,
    dailyGoalPomodoros = dailyGoalPomodoros,
    periodDays = periodDays,
    startDateMillis = startDateMillis,
    createdAt = createdAt,
)
