@file:JvmName("FocusInterruptionEntityKt")

package com.aries.focuslist.data.local

import com.aries.focuslist.domain.model.FocusInterruption
import com.aries.focuslist.domain.model.InterruptionReason

/**
 * valueOf throws on unknown names. runCatching stops one bad reason string from breaking the whole
 * mapping.
 */
fun FocusInterruptionEntity.asExternalModel() = FocusInterruption(
    id = id,
    sessionStartedAt = sessionStartedAt,
    taskId = taskId,
    // Unknown stored values fall back to OTHER
    reason = runCatching { InterruptionReason.valueOf(reason) }.getOrDefault(InterruptionReason.OTHER),
    occurredAt = occurredAt
)
