package com.aries.focuslist.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Points to a session through sessionStartedAt rather than a session id. No foreign key is
 * declared.
 */
@Entity(tableName = "focus_interruptions")
data class FocusInterruptionEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val sessionStartedAt: Long,
    val taskId: Long? = null,
    val reason: String,
    val occurredAt: Long
)
