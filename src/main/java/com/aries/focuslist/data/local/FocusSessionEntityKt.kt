package com.aries.focuslist.data.local

import com.aries.focuslist.domain.model.FocusFeeling
import com.aries.focuslist.domain.model.FocusSession

/**
 * A stored feeling that is not a FocusFeeling name becomes null instead of throwing.
 */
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
