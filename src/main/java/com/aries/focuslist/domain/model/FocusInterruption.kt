/*
 * Records one interruption of a focus session, with its reason, its time and an optional task.
 */
package com.aries.focuslist.domain.model

data class FocusInterruption(
    val id: Long,
    val sessionStartedAt: Long,
    val taskId: Long?,
    val reason: InterruptionReason,
    val occurredAt: Long
)
