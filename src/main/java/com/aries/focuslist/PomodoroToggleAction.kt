/*
 * Pauses a running pomodoro or resumes a paused one.
 */
package com.aries.focuslist

import androidx.compose.runtime.State
import com.aries.focuslist.viewmodel.PomodoroUiState
import com.aries.focuslist.viewmodel.PomodoroViewModel

internal class PomodoroToggleAction(
    private val pomodoroViewModel: PomodoroViewModel,
    private val pomodoroUiState: State<PomodoroUiState>
) : () -> Unit {
    override fun invoke() {
        // Running is checked first and wins if both flags are set. If neither is set, a tap does
        // nothing.
        if (pomodoroUiState.value.isRunning) {
            pomodoroViewModel.pause()
        } else if (pomodoroUiState.value.isPaused) {
            pomodoroViewModel.resume()
        }
    }
}
