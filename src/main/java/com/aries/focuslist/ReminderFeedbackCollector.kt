/*
 * Fires reminder feedback once for each emitted signal, passing the ring, vibration and duration
 * settings along.
 */
package com.aries.focuslist

import androidx.compose.runtime.State
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class ReminderFeedbackCollector(
    private val reminderFeedback: FocusReminderFeedback,
    private val latestRingEnabled: State<Boolean>,
    private val latestVibrationEnabled: State<Boolean>,
    private val latestReminderDuration: State<Int>
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // The State values are read when each signal arrives, so setting changes made after
        // collection began still apply, and notify runs on the Default dispatcher.
        withContext(Dispatchers.Default) {
            reminderFeedback.notify(
                latestRingEnabled.value,
                latestVibrationEnabled.value,
                latestReminderDuration.value
            )
        }
    }
}
