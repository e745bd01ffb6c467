/*
 * A menu-item action that collapses the dropdown first, then runs the open-about callback.
 */
package com.aries.focuslist

import androidx.compose.runtime.MutableState

internal class MoreMenuAboutAction(
    private val onOpenAbout: () -> Unit,
    private val expanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        expanded.value = false
        onOpenAbout()
    }
}
