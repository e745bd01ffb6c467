/*
 * Bundles task, focus session and interruption lists with a plan that may be null into one value
 * visible only inside this module.
 */
package com.aries.focuslist.viewmodel

import com.aries.focuslist.domain.model.FocusInterruption
import com.aries.focuslist.domain.model.FocusPlan
import com.aries.focuslist.domain.model.FocusSession
import com.aries.focuslist.domain.model.Task

internal data class StatsSources(
    val tasks: List<Task>,
    val sessions: List<FocusSession>,
    val interruptions: List<FocusInterruption>,
    val plan: FocusPlan?
)
