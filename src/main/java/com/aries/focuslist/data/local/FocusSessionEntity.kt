/*
 * Room row for one recorded focus session, indexed by completion time and task for sorting and
 * lookups, plus its mapping to the domain FocusSession.
 */
package com.aries.focuslist.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.aries.focuslist.domain.model.FocusFeeling
import com.aries.focuslist.domain.model.FocusSession

// ─── 专注记录 ────────────────────────────────────────

@Entity(
    tableName = "focus_sessions",
    indices = [Index("completedAt"), Index("taskId")],
)
data class FocusSessionEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val taskId: Long? = null,
    val durationSeconds: Int,
    val completedAt: Long,
    val startedAt: Long = completedAt - durationSeconds * 1000L,
    val interruptionCount: Int = 0,
    val feeling: String? = null,
    val note: String = "",
    val modeName: String = "快速专注",
    val endedManually: Boolean = false,
)

fun FocusSessionEntity.asExternalModel(): FocusSession = FocusSession(
    id = id,
    taskId = taskId,
    durationSeconds = durationSeconds,
    completedAt = completedAt,
    startedAt = startedAt,
    interruptionCount = interruptionCount,
    feeling = feeling?.let { runCatching { FocusFeeling.valueOf(it) }.getOrNull() },
    note = note,
    modeName = modeName,
    endedManually = endedManually,
)
