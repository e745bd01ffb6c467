/*
 * Wraps a PomodoroViewModel as a no-argument function that forwards each call to its
 * markPromptTaskCompleted.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.PomodoroViewModel

private class MarkPromptTaskCompleted(
    private val viewModel: PomodoroViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.markPromptTaskCompleted()
}
