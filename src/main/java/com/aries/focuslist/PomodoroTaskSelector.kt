/*
 * Forwards a task id, or null, to PomodoroViewModel.selectTask as a (Long?) -> Unit callback.
 */
package com.aries.focuslist

import com.aries.focuslist.viewmodel.PomodoroViewModel

internal class PomodoroTaskSelector(
    private val pomodoroViewModel: PomodoroViewModel,
) : Function1<Long?, Unit> {
    override fun invoke(taskId: Long?) = pomodoroViewModel.selectTask(taskId)
}
