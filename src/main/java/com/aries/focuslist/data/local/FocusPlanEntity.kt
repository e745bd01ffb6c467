/*
 * Room row for one focus plan in focus_plans, with a field-by-field mapping to the domain
 * FocusPlan.
 */
package com.aries.focuslist.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.aries.focuslist.domain.model.CURRENT_PLAN_ID
import com.aries.focuslist.domain.model.FocusPlan

@Entity(tableName = "focus_plans")
data class FocusPlanEntity(
    @PrimaryKey val id: Long = CURRENT_PLAN_ID,
    val name: String,
    val dailyGoalMinutes: Int,
    val dailyGoalPomodoros: Int,
    val periodDays: Int,
    val startDateMillis: Long,
    val createdAt: Long,
)

fun FocusPlanEntity.asExternalModel(): FocusPlan = FocusPlan(
    id = id,
    name = name,
    dailyGoalMinutes = dailyGoalMinutes,
    dailyGoalPomodoros = dailyGoalPomodoros,
    periodDays = periodDays,
    startDateMillis = startDateMillis,
    createdAt = createdAt,
)
