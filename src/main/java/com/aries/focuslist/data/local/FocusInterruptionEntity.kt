/*
 * Stores one focus interruption as a Room row and converts it to the domain FocusInterruption. The
 * reason is kept as an enum name string and parsed on read, and the row points to its session by
 * start timestamp.
 */
package com.aries.focuslist.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.aries.focuslist.domain.model.FocusInterruption
import com.aries.focuslist.domain.model.InterruptionReason

@Entity(tableName = "focus_interruptions")
data class FocusInterruptionEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val sessionStartedAt: Long,
    val taskId: Long? = null,
    val reason: String,
    val occurredAt: Long
)

fun FocusInterruptionEntity.asExternalModel() = FocusInterruption(
    id = id,
    sessionStartedAt = sessionStartedAt,
    taskId = taskId,
    // Unknown stored values fall back to OTHER
    reason = runCatching { InterruptionReason.valueOf(reason) }.getOrDefault(InterruptionReason.OTHER),
    occurredAt = occurredAt
)
